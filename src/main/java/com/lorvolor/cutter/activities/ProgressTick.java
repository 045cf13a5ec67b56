/*
 * Does one refresh of the player dialog, which ProgressUpdater posts to the UI thread. It moves
 * the seek bar to the current position and shows the elapsed time, adding the total only when the
 * duration is non-negative.
 */
package com.lorvolor.cutter.activities;

class ProgressTick implements Runnable
{
    final ProgressUpdater progressUpdater;

    ProgressTick(ProgressUpdater progressUpdater)
    {
        this.progressUpdater = progressUpdater;
    }

    @Override
    public void run()
    {
        progressUpdater.bar.setProgress(progressUpdater.activity.player.getCurrentPosition());

        int totalDuration = progressUpdater.activity.player.getDuration();

        if (totalDuration < 0)
            progressUpdater.timeText.setText(progressUpdater.activity.formatTime(progressUpdater.activity.player.getCurrentPosition(), totalDuration, false));
        else progressUpdater.timeText.setText(progressUpdater.activity.formatTime(progressUpdater.activity.player.getCurrentPosition(), totalDuration, true));
    }
}
