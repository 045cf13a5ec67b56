/*
 * Holds the preference keys the screens share and two helpers: one opens the store listing, and
 * the other drops a MediaStore row after a file is deleted.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Preference keys and the app-wide actions the screens share.
 */
public class AppSettings {

    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_APP_RATED = "app_rated";
    /** Set once the user has saved a cut; the rate prompts wait for it. */
    public static final String rateEligibleKey = "rate_eligible";
    public static final String showRateOnResumeKey = "show_rate_on_resume";
    /**
     * These three keys hold colour strings that AudioListAdapter passes to Color.parseColor.
     */
    public static final String KEY_RINGTONES_COLOR = "ringtones_color";
    public static final String KEY_ALARM_TONES_COLOR = "alarm_tones_color";
    public static final String KEY_NOTIFICATIONS_COLOR = "notifications_color";

    /**
     * Opens this app's store page: the market: scheme first, the https page when no activity takes
     * it.
     */
    public static void openRatingPage(Context context) {
        String packageName = context.getPackageName();
        try {
            // When no app handles market:, startActivity throws ActivityNotFoundException and the
            // https page is opened instead; a failure on that second call is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException activityNotFound) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Removes a deleted file's row from the MediaStore audio table.
     */
    public static void notifyFileDeleted(Context context, File file) {
        // Matches rows by the exact absolute path in _data; this method does not delete the file
        // itself.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                "_data=?", new String[]{file.getAbsolutePath()});
    }
}
