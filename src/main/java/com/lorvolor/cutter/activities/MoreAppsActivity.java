/*
 * Lists other store apps as tappable rows, each bound to a fixed package name, and opens that
 * app's store page on tap. Any menu item, including the up arrow, closes the screen.
 */
package com.lorvolor.cutter.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

public class MoreAppsActivity extends AppCompatActivity {

    private void setupAppLinks() {
        getSupportActionBar().setTitle("More Apps");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        View quisqueLayout = findViewById(R.id.quisqueLayout);
        View rapidScannerLayout = findViewById(R.id.rapidScannerLayout);
        View playInfoLayout = findViewById(R.id.playInfoLayout);
        View tapeVoiceLayout = findViewById(R.id.tapeVoiceLayout);
        View ragduLayout = findViewById(R.id.ragduLayout);
        View jHanumanCLayout = findViewById(R.id.jHanumanCLayout);

        // Each row passes its own package id to openAppPage. Adding a row needs a layout view with
        // a matching id and a listener here.
        quisqueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.quisque");
            }
        });

        rapidScannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.cam.scanner");
            }
        });

        playInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.device.servicesinfo");
            }
        });

        tapeVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.tapevoice");
            }
        });

        ragduLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.ragdo");
            }
        });

        jHanumanCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppPage("com.jaihanumanchalisa");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps_screen);
        setupAppLinks();
    }

    /**
     * Any item finishes the activity, which is how the up arrow enabled in setupAppLinks closes
     * it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * First tries the market URI, which a store app handles. If no activity can take it,
     * startActivity throws ActivityNotFoundException, and the same id is opened as an https store
     * page, normally in a browser. The second call sits outside the try, so an exception from it
     * goes up to the click handler.
     */
    public void openAppPage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException activityNotFound) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
