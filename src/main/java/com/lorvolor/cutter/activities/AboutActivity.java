/*
 * Shows the app name with the installed versionName and opens LicenseWebViewActivity from its
 * button.
 */
package com.lorvolor.cutter.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's name and version, and a button to the open-source licences.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        getSupportActionBar().setTitle(getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String version = "";
        try {
            // Left empty when the package lookup fails, so only the name shows.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        ((TextView) findViewById(R.id.aboutTextView)).setText(getString(R.string.app_name) + " " + version);
        findViewById(R.id.licensesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutActivity.this, LicenseWebViewActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen; the up arrow is the only one this code sets up.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
