/*
 * Robolectric tests for the settings screen, which shows colour swatches from saved preferences
 * and can restore defaults, and for the more-apps screen, which opens store links and falls back
 * to a web page when no store app can handle them.
 */
package com.lorvolor.cutter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;

import com.lorvolor.cutter.activities.MoreAppsActivity;
import com.lorvolor.cutter.activities.SettingsActivity;
import com.lorvolor.cutter.application.RingTingApplication;
import com.ringting.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.AppSettings;
import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMoreAppsTest extends AppTest {

    /**
     * Reads the colour a swatch shows; it assumes the view's background is a ColorDrawable, and
     * the cast throws otherwise.
     */
    private static int swatch(SettingsActivity settings, int id) {
        return ((ColorDrawable) settings.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void swatchesShowTheSavedColoursAndRestoreToDefaults() {
        // Written before the activity is set up, so creation reads the saved value; the string
        // parses as ARGB, giving 0xFF000080.
        PreferenceStore.getPreferences(app).edit().putString(AppSettings.KEY_ALARM_TONES_COLOR, "#FF000080").apply();
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);

        assertEquals(0xFF000080, swatch(settings, R.id.alarmTonesColorView));
        // No ringtone colour was saved, so its swatch shows the default.
        assertEquals(0x2254D4FF, swatch(settings, R.id.ringtonesColorView));
        assertEquals("Saved directory : " + RingTingApplication.savedDirectory,
                ((TextView) settings.findViewById(R.id.savedDirectoryTextView)).getText().toString());

        // Restoring both repaints the swatch and stores the default back as a #AARRGGBB string.
        settings.findViewById(R.id.restoreToDefaultBtn).performClick();
        assertEquals(0x22E06426, swatch(settings, R.id.alarmTonesColorView));
        assertEquals("#22E06426", PreferenceStore.getPreferences(app).getString(AppSettings.KEY_ALARM_TONES_COLOR, null));
    }

    @Test
    public void moreAppsOpensTheMarketAndFallsBackToTheWebPage() {
        MoreAppsActivity moreApps = Robolectric.setupActivity(MoreAppsActivity.class);
        moreApps.findViewById(R.id.quisqueLayout).performClick();
        assertEquals("market://details?id=com.quisque", started(moreApps).getDataString());

        // a device with a browser and no store app
        String page = "https://play.google.com/store/apps/details?id=com.ragdo";
        // Only the https page resolves, to a made-up browser activity; with checkActivities on,
        // starting an intent that nothing resolves throws ActivityNotFoundException, so the market
        // link fails and the page is opened instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(app).checkActivities(true);
        moreApps.findViewById(R.id.ragduLayout).performClick();
        assertEquals(page, started(moreApps).getDataString());
    }
}
