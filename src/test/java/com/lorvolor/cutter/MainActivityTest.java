package com.lorvolor.cutter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lorvolor.cutter.activities.AboutActivity;
import com.lorvolor.cutter.activities.ConsentSettingsActivity;
import com.lorvolor.cutter.activities.MainActivity;
import com.lorvolor.cutter.activities.MoreAppsActivity;
import com.lorvolor.cutter.activities.MyRingtonesActivity;
import com.ringting.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import utils.AppSettings;
import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private static View row(MainActivity main, int position) {
        // This returns the visible child view, so positions refer to the current, possibly
        // filtered list.
        return ((RecyclerView) main.findViewById(R.id.audiosRecyclerView)).getChildAt(position);
    }

    /**
     * Passing false for submit filters as the user types. The filtering is posted, hence the idle.
     */
    private static void search(MainActivity main, String query) {
        ((SearchView) main.findViewById(R.id.searchView)).setQuery(query, false);
        shadowOf(getMainLooper()).idle();
    }

    /** Opens a row's menu with its menu icon and picks an item from it. */
    private static void menu(MainActivity main, int position, int item) {
        // Opening the menu from the icon sets which row the menu acts on before the item is
        // picked.
        row(main, position).findViewById(R.id.menuImageView).performClick();
        main.onContextItemSelected(new RoboMenuItem(item));
        shadowOf(getMainLooper()).idle();
    }

    /** The user's WRITE_SETTINGS switch for this app. */
    private void allowWriteSettings(int mode) {
        // WRITE_SETTINGS is a special permission held as an app-op. Setting its mode through the
        // shadow AppOpsManager is what Settings.System.canWrite-style checks see.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void listsTheDeviceAudioSortedByNameNamelessFirst() throws Exception {
        // x.mp3 has no display name, so it shows as an empty string and sorts first.
        track("b.mp3", "_display_name", "b.mp3");
        track("x.mp3");
        track("A.mp3", "_display_name", "A.mp3", "duration", 65000);

        MainActivity main = startMain();

        // Sorting ignores case: A.mp3 comes before b.mp3, even though 'b' < 'A' is false only in
        // case-sensitive order.
        assertEquals(Arrays.asList("", "A.mp3", "b.mp3"), rows(main));
        // 65000 ms is shown as 01:05, minutes and seconds.
        assertEquals("01:05", ((TextView) row(main, 1).findViewById(R.id.audioDurationTextView)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.nothingHereTextView).getVisibility());
        // The ads container holds exactly one view.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.mainAdsLayout)).getChildCount());
    }

    @Test
    public void leavingBeforeTheListLoadsLoadsItOnReturn() throws Exception {
        track("a.mp3", "_display_name", "a.mp3");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // A full pause and stop cycle before the load settles must still end with the list filled
        // once the activity resumes.
        screen.pause().stop().restart().start().resume();
        settle();
        assertEquals(Arrays.asList("a.mp3"), rows(screen.get()));
    }

    @Test
    public void showsTheEmptyTextWhenThereIsNoAudio() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nothingHereTextView).getVisibility());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndAnEmptyQueryRestoresAll() throws Exception {
        track("Rock.mp3", "_display_name", "Rock.mp3");
        track("rain.mp3", "_display_name", "rain.mp3");
        File jazz = track("jazz.mp3", "_display_name", "jazz.mp3");
        MainActivity main = startMain();

        // No name contains "x", yet all three rows stay. Row 0 is jazz.mp3, the first in name
        // order, and item 8 shares it, so the list and the menu still agree.
        search(main, "x");
        assertEquals(3, rows(main).size());
        menu(main, 0, 8);
        assertEquals(Uri.fromFile(jazz), started(main).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));

        search(main, "R");
        // Matching ignores case and keeps name order: rain.mp3 comes before Rock.mp3.
        assertEquals(Arrays.asList("rain.mp3", "Rock.mp3"), rows(main));
        search(main, "");
        assertEquals(3, rows(main).size());
    }

    @Test
    public void playShowsThePlayerWithATickingTime() throws Exception {
        File song = track("song.mp3", "_display_name", "song.mp3");
        // The shadow player reports a 5000 ms duration for this file. The create listener keeps
        // the player's shadow so its state can be checked after the recreate.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = screen.get();

        row(main, 0).findViewById(R.id.playImageView).performClick();
        AlertDialog player = dialog();
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.recordingTitleTextView)).getText().toString());
        // After 2 s of looper time, the ticking display reads 2 of 5 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00:02 / 00:00:05", ((TextView) player.findViewById(R.id.timingsTextView)).getText().toString());

        // This pauses playback, so 2 more seconds leave the time unchanged.
        player.findViewById(R.id.dialogPlayPauseBtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00:02 / 00:00:05", ((TextView) player.findViewById(R.id.timingsTextView)).getText().toString());

        screen.recreate();
        // Recreating the activity must release the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
    }

    @Test
    public void playingAMissingFileSaysItMoved() throws Exception {
        // The media row stays, but the file is gone, so playback must report that the audio moved.
        track("gone.mp3", "_display_name", "gone.mp3").delete();
        MainActivity main = startMain();

        row(main, 0).findViewById(R.id.playImageView).performClick();
        assertEquals(main.getString(R.string.audio_moved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOrBrowsingOpensTheEditorOnThatFile() throws Exception {
        File song = track("song.mp3", "_display_name", "song.mp3");
        MainActivity main = startMain();

        row(main, 0).performClick();
        Intent editor = started(main);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the file's absolute path as its data, not a content URI.
        assertEquals(song.getAbsolutePath(), editor.getData().toString());

        main.findViewById(R.id.browseTextView).performClick();
        Intent picker = started(main);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A picked content URI for media row 1 is turned back into the file path before the editor
        // is started.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
        assertEquals(song.getAbsolutePath(), started(main).getData().toString());

        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/9")));
        // Media row 9 does not exist, so no path can be found. The activity shows an error and
        // starts nothing.
        assertEquals(main.getString(R.string.error_reading_file_path), ShadowToast.getTextOfLatestToast());
        assertNull(started(main));
    }

    @Test
    public void setsTheDefaultRingtoneNotificationAndAlarm() throws Exception {
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        File file = track("tone.mp3", "_display_name", "tone.mp3");
        MainActivity main = startMain();
        Uri tone = Uri.parse("content://media/external/audio/media/1");

        // Each pair is a menu item and the RingtoneManager type it must set. Each item is
        // confirmed through a dialog before the default changes.
        int[][] itemsAndTypes = {{6, RingtoneManager.TYPE_RINGTONE}, {9, RingtoneManager.TYPE_NOTIFICATION}, {10, RingtoneManager.TYPE_ALARM}};
        for (int[] itemAndType : itemsAndTypes) {
            menu(main, 0, itemAndType[0]);
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(app, itemAndType[1]));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("tone.mp3 "));
        }

        // Deleting both the file and every media row makes the next attempt fail. The ringtone
        // default keeps the previous URI, and the audio-moved message is shown.
        file.delete();
        media.db.delete("t", null, null);
        menu(main, 0, 6);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(main.getString(R.string.audio_moved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsAsksToEnableIt() throws Exception {
        // MODE_ERRORED means the user has not allowed the app to change system settings.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        track("tone.mp3", "_display_name", "tone.mp3");
        MainActivity main = startMain();

        menu(main, 0, 6);
        assertEquals(main.getString(R.string.ringtone_write_perm), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button opens this app's own page, addressed as package:<name>.
        assertEquals("package:" + app.getPackageName(), started(main).getData().toString());
    }

    @Test
    public void sharesTheTrackFile() throws Exception {
        File song = track("song.mp3", "_display_name", "song.mp3");
        MainActivity main = startMain();

        menu(main, 0, 8);
        // Sharing starts a chooser. The actual ACTION_SEND intent is in EXTRA_INTENT, with a file
        // URI as the stream.
        Intent send = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesTheFileItsMediaRowAndItsRowAlsoWhileSearching() throws Exception {
        File keep = track("keep.mp3", "_display_name", "keep.mp3");
        File drop = track("drop.mp3", "_display_name", "drop.mp3");
        File other = track("other.mp3", "_display_name", "other.mp3");
        MainActivity main = startMain();

        // In name order row 0 is drop.mp3, so this deletes it after confirmation. settle() lets
        // the list reload.
        menu(main, 0, 5);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertFalse(drop.exists());
        assertEquals(Arrays.asList("keep.mp3", "other.mp3"), rows(main));

        search(main, "other");
        // While filtered, row 0 is other.mp3 and not keep.mp3, so the delete must act on the
        // filtered row.
        menu(main, 0, 5);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertFalse(other.exists());
        assertTrue(keep.exists());
        search(main, "");
        assertEquals(Arrays.asList("keep.mp3"), rows(main));
        // Deleting removes both the file and its media row, leaving one row in the media table.
        Cursor left = app.getContentResolver().query(Uri.parse("content://media/external/audio/media"), new String[]{"_data"}, null, null, null);
        assertEquals(1, left.getCount());
        left.close();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Each drawer item is paired with what its started intent must show: a target class name,
        // an action or a data string.
        Object[][] itemsAndTargets = {{R.id.nav_ringtones, MyRingtonesActivity.class.getName()},
                {R.id.nav_settings, ConsentSettingsActivity.class.getName()}, {R.id.nav_more_apps, MoreAppsActivity.class.getName()},
                {R.id.nav_about, AboutActivity.class.getName()}, {R.id.nav_share, Intent.ACTION_SEND},
                {R.id.nav_rate, "market://details?id=" + app.getPackageName()}, {R.id.nav_updates, Intent.ACTION_VIEW}};
        for (Object[] itemAndTarget : itemsAndTargets) {
            drawer.getMenu().performIdentifierAction((Integer) itemAndTarget[0], 0);
            Intent intent = started(main);
            // Any one match is enough, because the targets differ in kind. The message names the
            // target and the intent when none matches.
            assertTrue(itemAndTarget[1] + " from " + intent, itemAndTarget[1].equals(intent.getAction())
                    || itemAndTarget[1].equals(intent.getDataString())
                    || intent.getComponent() != null && itemAndTarget[1].equals(intent.getComponent().getClassName()));
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        // Home only closes the drawer and starts nothing.
        assertNull(started(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = startMain();

        main.onBackPressed();
        assertEquals(main.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast());
        // 2.1 s is past the two-second window, so the next back press only shows the message
        // again. The press after that is within the window and finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptsWaitForASavedCutAndEndOnceRated() {
        SharedPreferences prefs = PreferenceStore.getPreferences(app);
        startMain();
        assertNull(dialog());
        // The first start counts one launch and shows no prompt.
        assertEquals(1, prefs.getInt(AppSettings.KEY_LAUNCH_COUNT, 0));

        // A launch count of 2 together with a saved cut makes the user eligible. The third start
        // then shows the prompt.
        prefs.edit().putInt(AppSettings.KEY_LAUNCH_COUNT, 2).putBoolean(AppSettings.rateEligibleKey, true).apply();
        MainActivity main = startMain();
        // Reading with a default of true proves the flag was actually written as false when the
        // prompt appeared.
        assertFalse(prefs.getBoolean(AppSettings.showRateOnResumeKey, true));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(AppSettings.KEY_APP_RATED, false));
        assertEquals("market://details?id=" + app.getPackageName(), started(main).getDataString());

        // Forgetting the old dialog makes sure that a null result below means no new prompt was
        // shown on a later start once the app is rated.
        ShadowDialog.reset();
        startMain();
        assertNull(dialog());
    }

    @Test
    public void rowsTakeTheColourSetForTheirType() throws Exception {
        // In name order ring.mp3 is row 0 and song.mp3 is row 1.
        track("ring.mp3", "_display_name", "ring.mp3", "is_ringtone", 1);
        track("song.mp3", "_display_name", "song.mp3", "is_music", 1);
        PreferenceStore.getPreferences(app).edit().putString(AppSettings.KEY_RINGTONES_COLOR, "#FF112233").apply();
        MainActivity main = startMain();

        // Ringtone rows take the colour stored as a hex string. Music rows have no colour set here
        // and come out as 0.
        assertEquals(0xFF112233, ((ColorDrawable) row(main, 0).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) row(main, 1).getBackground()).getColor());
    }
}
