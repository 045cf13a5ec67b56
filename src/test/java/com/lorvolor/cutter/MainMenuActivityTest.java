/*
 * Robolectric tests of the main menu: each tile's click is checked against the activity or market
 * link it starts, the rate prompt is driven across launches by reading and seeding the launch
 * count and rated flag in the app's preferences, and back-to-exit is timed on the main looper's
 * clock. Helpers such as app, started, dialog and press come from AppTest.
 */
package com.lorvolor.cutter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.lorvolor.cutter.activities.AboutActivity;
import com.lorvolor.cutter.activities.MainActivity;
import com.lorvolor.cutter.activities.MainMenuActivity;
import com.lorvolor.cutter.activities.MoreAppsActivity;
import com.lorvolor.cutter.activities.MyRingtonesActivity;
import com.lorvolor.cutter.activities.SettingsActivity;
import com.ringting.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import utils.AppSettings;
import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends AppTest {

    @Test
    public void eachTileOpensItsScreen() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        // Pairs of tile view id and expected activity class, held as Object so both kinds fit one
        // array, hence the casts below.
        Object[][] tilesAndTargets = {{R.id.makeRingtoneLayout, MainActivity.class}, {R.id.myRingtonesLayout, MyRingtonesActivity.class},
                {R.id.settingsLayout, SettingsActivity.class}, {R.id.moreAppsLayout, MoreAppsActivity.class},
                {R.id.aboutLayout, AboutActivity.class}};
        for (Object[] tileAndTarget : tilesAndTargets) {
            menu.findViewById((Integer) tileAndTarget[0]).performClick();
            assertEquals(((Class<?>) tileAndTarget[1]).getName(), started(menu).getComponent().getClassName());
        }
        // The rate tile starts no activity of the app but a market link built from the package
        // name.
        menu.findViewById(R.id.rateLayout).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), started(menu).getDataString());
    }

    @Test
    public void ratePromptFromTheThirdLaunchUntilRatedAndLaterStartsOver() {
        SharedPreferences prefs = PreferenceStore.getPreferences(app);
        // Two launches stay below the threshold, so no dialog has been shown yet.
        Robolectric.setupActivity(MainMenuActivity.class);
        Robolectric.setupActivity(MainMenuActivity.class);
        assertNull(dialog());

        // The third launch shows the prompt; its neutral button puts the launch count back to 0,
        // so counting starts over.
        Robolectric.setupActivity(MainMenuActivity.class);
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt(AppSettings.KEY_LAUNCH_COUNT, -1));

        // Seeding the count with 2 makes the next launch the third again without two more setups.
        prefs.edit().putInt(AppSettings.KEY_LAUNCH_COUNT, 2).apply();
        Robolectric.setupActivity(MainMenuActivity.class);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean(AppSettings.KEY_APP_RATED, false));
        // Clears the dialog Robolectric remembers as latest, so the check below sees only what the
        // next launch shows.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainMenuActivity.class);
        assertNull(dialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);

        menu.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        // Letting 2100 ms pass closes the two-second window, so the next press counts as a first
        // press again and does not finish the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
