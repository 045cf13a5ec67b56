/*
 * Drives the one-second player refresh: while the player exists, each run posts a ProgressTick and
 * then reposts itself.
 */
package com.lorvolor.cutter.activities;

import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

class ProgressUpdater implements Runnable
{
    final MainActivity activity;
    final AppCompatSeekBar bar;
    final TextView timeText;
    final Handler handler;

    ProgressUpdater(MainActivity activity, AppCompatSeekBar seekBar, TextView timeText, Handler handler)
    {
        this.activity = activity;
        this.bar = seekBar;
        this.timeText = timeText;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        if (activity.player != null)
        {
            activity.runOnUiThread(new ProgressTick(this));
            // Posts the activity's current progressUpdater field, not this object.
            handler.postDelayed(activity.progressUpdater, 1000);
        }
    }
}
