/*
 * Tests assigning a track to a contact, the About screen and the consent setting. They drive the
 * real activities through Robolectric and the shared helpers of AppTest. Robolectric does not pass
 * results between activities, so the contact flow moves each result back to the caller by hand.
 * The contact flow starts from the row menu and then goes through the permission screen. On a
 * grant it reaches the contact chooser, which writes the ringtone into a fake contacts table.
 */
package com.lorvolor.cutter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvolor.cutter.activities.AboutActivity;
import com.lorvolor.cutter.activities.ConsentSettingsActivity;
import com.lorvolor.cutter.activities.ContactPermissionActivity;
import com.lorvolor.cutter.activities.LicenseWebViewActivity;
import com.lorvolor.cutter.activities.MainActivity;
import com.ringting.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactAboutConsentTest extends AppTest {

    /** Picks "assign to a contact" on the first row and runs the permission screen it starts. */
    private MainActivity assignFromRowMenu(int permissionAnswer) throws Exception {
        // Only one track exists, so row 0 below is this track, and it becomes media row 1, whose
        // URI the first test expects.
        track("tone.mp3", "_display_name", "tone.mp3");
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.audiosRecyclerView)).getChildAt(0).findViewById(R.id.menuImageView).performClick();
        // Item 7 is the row-menu entry that starts the contact permission screen, which
        // started(main) picks up next.
        main.onContextItemSelected(new RoboMenuItem(7));
        Intent ask = started(main);
        // setup() runs onCreate through onResume. With the permission already granted, the screen
        // finishes by itself there, so only the denied path answers the system prompt and then
        // dismisses the explanation dialog with its negative button.
        ContactPermissionActivity permission = Robolectric.buildActivity(ContactPermissionActivity.class, ask).setup().get();
        if (permissionAnswer == PackageManager.PERMISSION_DENIED) {
            answerPermissions(permission, permissionAnswer);
            press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        }
        // Both paths must leave the permission screen finishing before its result code is read.
        assertTrue(permission.isFinishing());
        // The permission screen's result code is handed back to main by hand. On a grant, main
        // then starts the contact chooser.
        shadowOf(main).receiveResult(ask, shadowOf(permission).getResultCode(), null);
        return main;
    }

    @Test
    public void theChosenContactGetsTheTrackAsRingtone() throws Exception {
        // Granting both contact permissions up front lets the permission screen finish without
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Bob is added before Ann, so finding Ann at position 0 shows the chooser orders contacts
        // by name rather than by insertion.
        TableProvider contacts = TableProvider.register("com.android.contacts", "display_name, custom_ringtone");
        contacts.add("display_name", "Bob");
        contacts.add("display_name", "Ann");
        MainActivity main = assignFromRowMenu(PackageManager.PERMISSION_GRANTED);

        AdjustChooseContactActivity chooser = Robolectric.buildActivity(AdjustChooseContactActivity.class, started(main)).setup().get();
        ListView list = chooser.findViewById(R.id.listView);
        // The chooser fills its list through work posted to the main looper, so idling is needed
        // before the count is 2.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

        // The chosen contact's custom_ringtone must hold the content URI of media row 1, the only
        // track.
        Cursor ann = contacts.db.rawQuery("SELECT custom_ringtone FROM t WHERE display_name='Ann'", null);
        ann.moveToFirst();
        assertEquals("content://media/external/audio/media/1", ann.getString(0));
        ann.close();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void refusedOrInterruptedContactPermissionIsNoGrant() throws Exception {
        MainActivity main = assignFromRowMenu(PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.contact_perm_denied), ShadowToast.getTextOfLatestToast());

        // a request the system breaks off answers with empty arrays
        ContactPermissionActivity permission = Robolectric.setupActivity(ContactPermissionActivity.class);
        // The pending request is the permission prompt the screen started in onCreate. Answering
        // it with RESULT_CANCELED and no data is the interrupted case.
        shadowOf(permission).receiveResult(shadowOf(permission).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        // An interrupted request does not finish the screen. Instead, the screen shows its
        // explanation dialog again.
        assertFalse(permission.isFinishing());
        assertEquals(main.getString(R.string.permission_dialog), message(dialog()));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheShippedLicences() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The label is the app name, a space and the version name.
        assertEquals(about.getString(R.string.app_name) + " 1.0", ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString());

        about.findViewById(R.id.licensesButton).performClick();
        LicenseWebViewActivity licences = Robolectric.buildActivity(LicenseWebViewActivity.class, started(about)).setup().get();
        assertEquals("file:///android_asset/licenses.html", shadowOf((WebView) licences.findViewById(R.id.licenseWebView)).getLastLoadedUrl());
        // AssetManager.open throws when the asset is absent, so this line checks that
        // licenses.html really ships, not only that its URL is loaded.
        app.getAssets().open("licenses.html").close();
    }

    @Test
    public void theConsentChoiceSurvivesReopening() {
        ConsentSettingsActivity consent = Robolectric.setupActivity(ConsentSettingsActivity.class);
        ((RadioButton) consent.findViewById(R.id.nonPersonalizedRadioButton)).performClick();

        // This is a fresh activity, not a recreate, so no saved instance state can carry the
        // choice and it has to come from persisted storage.
        consent = Robolectric.setupActivity(ConsentSettingsActivity.class);
        assertTrue(((RadioButton) consent.findViewById(R.id.nonPersonalizedRadioButton)).isChecked());
    }
}
