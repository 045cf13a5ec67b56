/*
 * Every screen reads and writes settings through this one accessor, which returns the context's
 * default SharedPreferences.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preference store, its default SharedPreferences.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
