/*
 * Shows the saved directory and three colour swatches for ringtones, alarm tones and
 * notifications. Each swatch colour is read as a string from the shared preferences, with a fixed
 * default. A restore button writes the three defaults back and repaints the swatches. The
 * preferences object is fetched once in setupSettings and kept in a field for the button's
 * listener.
 */
package com.lorvolor.cutter.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolor.cutter.application.RingTingApplication;
import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

import utils.AppSettings;
import utils.PreferenceStore;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout ringTonesColorLayout, alarmTonesLayout, notificationsColorLayout;
    private View ringtonesColorView, alarmTonesColorView, notificationsColorView;
    private SharedPreferences preferences;
    private TextView savedDirectoryTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupSettings();
    }

    /**
     * Any menu item, including the up arrow turned on in setupSettings, finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void setupSettings() {
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        preferences = PreferenceStore.getPreferences(this);

        ringTonesColorLayout = findViewById(R.id.ringTonesColorLayout);
        alarmTonesLayout = findViewById(R.id.alarmTonesLayout);
        notificationsColorLayout = findViewById(R.id.notificationsColorLayout);
        ringtonesColorView = findViewById(R.id.ringtonesColorView);
        alarmTonesColorView = findViewById(R.id.alarmTonesColorView);
        notificationsColorView = findViewById(R.id.notificationsColorView);
        savedDirectoryTextView = findViewById(R.id.savedDirectoryTextView);
        // The directory is read only here, so a change made while this screen is open shows only
        // after it is recreated.
        savedDirectoryTextView.setText("Saved directory : " + RingTingApplication.savedDirectory);

        // Color.parseColor throws IllegalArgumentException on a string it can't parse, so every
        // value stored under these keys must be a valid colour string.
        ringtonesColorView.setBackgroundColor(Color.parseColor(preferences.getString(AppSettings.KEY_RINGTONES_COLOR, "#2254D4FF")));
        alarmTonesColorView.setBackgroundColor(Color.parseColor(preferences.getString(AppSettings.KEY_ALARM_TONES_COLOR, "#22E06426")));
        notificationsColorView.setBackgroundColor(Color.parseColor
                (preferences.getString(AppSettings.KEY_NOTIFICATIONS_COLOR, "#227F55FF")));

        // All three rows share the activity as their click listener.
        ringTonesColorLayout.setOnClickListener(this);
        alarmTonesLayout.setOnClickListener(this);
        notificationsColorLayout.setOnClickListener(this);

        findViewById(R.id.restoreToDefaultBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each default here must match the one used when the swatches are first drawn, or
                // a restore would show a different colour from a fresh install.
                preferences.edit().putString(AppSettings.KEY_RINGTONES_COLOR, "#2254D4FF").apply();
                preferences.edit().putString(AppSettings.KEY_ALARM_TONES_COLOR, "#22E06426").apply();
                preferences.edit().putString(AppSettings.KEY_NOTIFICATIONS_COLOR, "#227F55FF").apply();
                // apply updates the in-memory preferences at once and writes to disk later, so
                // these reads already see the defaults just stored.
                ringtonesColorView.setBackgroundColor(Color.parseColor(preferences.
                        getString(AppSettings.KEY_RINGTONES_COLOR, "#2254D4FF")));
                alarmTonesColorView.setBackgroundColor(Color.parseColor(preferences.
                        getString(AppSettings.KEY_ALARM_TONES_COLOR, "#22E06426")));
                notificationsColorView.setBackgroundColor(Color.parseColor(preferences.
                        getString(AppSettings.KEY_NOTIFICATIONS_COLOR, "#227F55FF")));
                Toast.makeText(SettingsActivity.this, "Restored to default.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
