/*
 * Shows the main menu, whose tiles open the other screens, and counts launches to decide when to
 * ask for a rating. The launch count and rated flag live in the shared preferences from
 * PreferenceStore. setupViews reads them, and the rate dialog's buttons change them. On creation
 * it also loads every audio file the media store lists into ringtones. Back must be pressed twice
 * within two seconds to leave.
 */
package com.lorvolor.cutter.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import utils.AppSettings;
import utils.AudioItem;
import utils.PreferenceStore;

public class MainMenuActivity extends AppCompatActivity{

   private LinearLayout  myRingtonesLayout,
            makeRingtoneLayout, settingsLayout, aboutLayout, moreAppsLayout,
           rateLayout;
    /**
     * The first back press sets this, and a delayed task clears it two seconds later. Back exits
     * only while it is true.
     */
    private boolean backPressedOnce = false;
    /**
     * Filled by loadRingtones, which clears it first, so each call replaces the list instead of
     * appending to it.
     */
    private ArrayList<AudioItem> ringtones = new ArrayList<>();


    /**
     * initializing all views in this screen.
     */
    private void setupViews(){

        makeRingtoneLayout = findViewById(R.id.makeRingtoneLayout);
        myRingtonesLayout = findViewById(R.id.myRingtonesLayout);
        settingsLayout = findViewById(R.id.settingsLayout);
        rateLayout = findViewById(R.id.rateLayout);
        moreAppsLayout = findViewById(R.id.moreAppsLayout);
        aboutLayout = findViewById(R.id.aboutLayout);

        makeRingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, MainActivity.class));
            }
        });

        myRingtonesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, MyRingtonesActivity.class));
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, SettingsActivity.class));
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.openRatingPage(MainMenuActivity.this);
            }
        });

        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, MoreAppsActivity.class));
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainMenuActivity.this, AboutActivity.class));
            }
        });

        // The count stops rising once it passes 1. From a fresh install, launch one reads 0 and
        // stores 1, and launch two reads 1 and stores 2. Launch three reads 2, so from then on the
        // rate dialog shows on each creation until the rated flag is set.
        int launchCount = PreferenceStore.getPreferences(this).
                getInt(AppSettings.KEY_LAUNCH_COUNT, 0);

        if (launchCount > 1) {
            boolean didUserRateApp = PreferenceStore.getPreferences(this).
                    getBoolean(AppSettings.KEY_APP_RATED, false);

            if (!didUserRateApp) {
                showRateDialog();
            }

        } else {
            PreferenceStore.getPreferences(this).edit().putInt(AppSettings.KEY_LAUNCH_COUNT,
                    launchCount + 1).apply();
        }

    }

    /**
     * Rate and Already did both set the rated flag, so the dialog never returns. Later resets the
     * count to 0, which gives two quiet launches before it appears again. Closing the dialog
     * without a button changes nothing, so it shows again on the next creation.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("RATE RingTing to encourage us for better serve.");

        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceStore.getPreferences(MainMenuActivity.this).edit().
                        putBoolean(AppSettings.KEY_APP_RATED, true).apply();
                AppSettings.openRatingPage(MainMenuActivity.this);
            }
        });

        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceStore.getPreferences(MainMenuActivity.this).edit().putInt(AppSettings.KEY_LAUNCH_COUNT,
                        0).apply();
            }
        });

        builder.setNegativeButton("Already did", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceStore.getPreferences(MainMenuActivity.this).edit().
                        putBoolean(AppSettings.KEY_APP_RATED, true).apply();
            }
        });
        builder.show();
    }

    /**
     * For example, a press at 0 s shows the toast and a second press at 1.5 s exits. A press at
     * 2.5 s instead finds the flag cleared and starts the cycle again.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit.",
                Toast.LENGTH_SHORT).show();

        // The Handler binds to the calling thread's looper, here the main thread, so the reset
        // runs on the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        setupViews();

        loadRingtones(this);
    }

    /**
     * Rebuilds ringtones from the media store's external audio collection. A null cursor leaves
     * the list empty after the clear.
     */
    public void loadRingtones(Context context) {
        ringtones.clear();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION

        };


        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,null);

        if(cursor != null){
            while (cursor.moveToNext()){
                AudioItem audioItem = new AudioItem();
                // Column indices 0 to 3 follow the order of projection, so the two must be changed
                // together.
                audioItem.setPath(cursor.getString(0));
                audioItem.setDisplayName(cursor.getString(1));
                audioItem.setSize(cursor.getLong(2));
                audioItem.setDuration(cursor.getLong(3));
                ringtones.add(audioItem);
            }
            cursor.close();
        }
        Log.d("Size : ", String.valueOf(ringtones.size()));

    }
}
