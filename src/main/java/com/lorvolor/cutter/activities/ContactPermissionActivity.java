/*
 * Shows a blank splash layout while it checks contact read and write access, and finishes as soon
 * as both are held. When either is missing it asks the system for both, and a refusal leads to a
 * dialog that retries the same check. The request code 7 ties checkContactPermissions to
 * onRequestPermissionsResult, so the two must change together.
 */
package com.lorvolor.cutter.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for contact read and write access. It finishes with RESULT_OK once both are granted. A
 * refusal offers a retry, or closes without setting a result.
 */
public class ContactPermissionActivity extends AppCompatActivity {
    /**
     * Cancelling is turned off, so the two buttons are the only way out. Retry re-runs the full
     * check, which may finish at once if access was granted in the meantime.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_dialog));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.show_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactPermissionActivity.this.checkContactPermissions(7);
            }
        });
        builder.setNegativeButton(getString(R.string.dismiss_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactPermissionActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Below API 23 contact access is granted at install time, so the method reports success
     * straight away. From API 23 it checks both permissions and requests both together when either
     * is missing.
     */
    private void checkContactPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = checkSelfPermission("android.permission.READ_CONTACTS");
            int writePermission = checkSelfPermission("android.permission.WRITE_CONTACTS");
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            // Both are asked for even if one is already held. The answer arrives in
            // onRequestPermissionsResult with this requestCode.
            requestPermissions(new String[]{"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS"}, requestCode);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_screen);
        getSupportActionBar().hide();
        checkContactPermissions(7);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 7 must match the code passed to checkContactPermissions. An interrupted request delivers
        // empty arrays, which count as not granted.
        if (requestCode == 7) {
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (!allGranted) {
                showPermissionDialog();
            } else {
                setResult(RESULT_OK);
                finish();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
