/*
 * Base for Robolectric screen tests. Each test starts with storage permissions granted, a
 * MediaStore table, and AsyncTask work held on a paused executor. Helpers write tracks with
 * matching rows, start MainActivity, run queued work, and read or press what the screens show.
 * Background work runs only when a test calls settle, so a test can check a screen before and
 * after its loading finishes.
 */
package com.lorvolor.cutter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolor.cutter.activities.MainActivity;
import com.ringting.cutter.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A device with storage granted and a MediaStore; what the screens' tests share. */
public abstract class AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every AsyncTask job until runAll, because ShadowPausedAsyncTask is pointed at it.
     */
    final PausedExecutorService background = new PausedExecutorService();
    TableProvider media;

    @Before
    public void setUpDevice() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        media = TableProvider.media();
    }

    /** A file on storage, with its MediaStore row: name, then column/value pairs. */
    File track(String fileName, Object... columns) throws IOException {
        // The default content is three bytes, so the file exists but holds no real audio.
        return track(fileName, new byte[]{1, 2, 3}, columns);
    }

    File track(String fileName, byte[] content, Object... columns) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The row is _data with the file's absolute path first, then the caller's column/value
        // pairs as given. For example, track("a.mp3", "title", "A") gives {"_data", path, "title",
        // "A"}.
        Object[] row = new Object[columns.length + 2];
        row[0] = "_data";
        row[1] = file.getAbsolutePath();
        System.arraycopy(columns, 0, row, 2, columns.length);
        media.add(row);
        return file;
    }

    void settle() {
        // Background jobs run first, then the main looper, so results the jobs post back are
        // delivered too; jobs queued by those callbacks wait for the next settle.
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    MainActivity startMain() {
        // setupActivity runs create, start and resume, and settle then lets the first load finish.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        settle();
        return main;
    }

    /**
     * Only rows currently attached as children are read, so names scrolled off screen are missing.
     */
    static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.audiosRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.audioNameTextView)).getText().toString());
        return names;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request the way the system's prompt does. */
    static void answerPermissions(Activity activity, int result) {
        // Robolectric records the permission request as an intent started for a result; this takes
        // the next one from the queue.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every requested permission gets the same result, for example all granted or all denied.
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static Intent started(Activity activity) {
        // Removes the intent from the queue, so a second call returns the next one started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
