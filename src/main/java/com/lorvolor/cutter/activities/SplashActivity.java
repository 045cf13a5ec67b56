/*
 * Entry screen that calls AdsManager.initialize and then makes sure storage write and read access
 * is held before moving on to MainActivity. When access is held it creates a media/audio folder
 * under external storage, launches MainActivity and finishes itself. A refusal brings up a dialog
 * whose retry repeats the check. Request code 7 links the check to onRequestPermissionsResult.
 */
package com.lorvolor.cutter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import utils.AdsManager;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class SplashActivity extends AppCompatActivity {

    /**
     * Below API 23 storage access comes with installation, so it goes straight to MainActivity
     * without creating the folder. From API 23 both permissions must be held, otherwise both are
     * requested together.
     */
    private void checkStoragePermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int write = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            int read = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");

            if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
                // mkdirs also creates any missing parent folders, and the exists check skips the
                // call when the folder is already there.
                File musicDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio");
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                        requestCode);
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_dialog));
        // Cancelling is off, so only the two buttons close it. Retry runs the whole check again,
        // and close finishes without opening MainActivity.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.show_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashActivity.this.checkStoragePermissions(7);
            }
        });
        builder.setNegativeButton(getString(R.string.dismiss_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SplashActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        AdsManager.initialize(this);
        getSupportActionBar().hide();
        checkStoragePermissions(7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 7) {
            // Empty result arrays, as delivered when the request is interrupted, start this as
            // false, so they count as a refusal.
            boolean all = grantResults.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                }
            }
            if (!all) {
                // Keeps the dialog from being built for an activity that is already finishing.
                if (!isFinishing()) {
                    showPermissionDialog();
                }
            } else {
                // Same folder creation and launch as the granted branch of
                // checkStoragePermissions, so change both together.
                File musicDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio");
                if (!musicDir.exists()) {
                    musicDir.mkdirs();
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
