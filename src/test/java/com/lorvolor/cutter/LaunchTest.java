/*
 * Tests app start-up through the manifest's launcher entry. With storage access, the first screen
 * creates the folder for saved cuts, opens the main list and finishes. When storage is refused, it
 * offers to ask again or to close.
 */
package com.lorvolor.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvolor.cutter.activities.MainActivity;
import com.lorvolor.cutter.application.RingTingApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // The launcher activity is found from the package manager and loaded by class name. The
        // test therefore follows whatever the manifest declares as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    @Test
    public void grantedStorageMakesTheSavedFolderAndOpensTheList() throws Exception {
        Activity splash = launch();

        // Saved cuts go to media/audio under external storage. The same path is kept in
        // RingTingApplication.savedDirectory for the editor and the ringtone list.
        File folder = new File(Environment.getExternalStorageDirectory(), "media/audio");
        assertTrue(folder.isDirectory());
        assertEquals(folder.getAbsolutePath(), RingTingApplication.savedDirectory);
        // The start screen keeps its action bar hidden.
        assertFalse(((AppCompatActivity) splash).getSupportActionBar().isShowing());
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageOffersRetryAndClose() throws Exception {
        // Denying both storage permissions makes the start screen's request fail.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity splash = launch();
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());

        // The positive button asks again, so the screen stays open. After a second refusal, the
        // negative button closes it.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(splash.isFinishing());
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }
}
