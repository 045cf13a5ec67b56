/*
 * Holds the app-wide save folder as a static string, set once when the process starts.
 */
package com.lorvolor.cutter.application;

import android.app.Application;
import android.os.Environment;

/**
 * The app's Application. savedDirectory is where the editor saves its cuts: the media/audio folder
 * on external storage that SplashActivity creates.
 */
public class RingTingApplication extends Application {

    public static String savedDirectory;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity's onCreate, so the screens can read savedDirectory directly.
        savedDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/media/audio";
    }
}
