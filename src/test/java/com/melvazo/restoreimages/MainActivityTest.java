/*
 * Runs MainActivity under Robolectric and checks how the consent flow ends in several states of
 * the consent singleton. With an unknown status it shows a dialog that cannot be backed out of. A
 * stored status is copied into the default shared preferences under ads_preference, and
 * StartAppActivity is opened. Being outside the EEA, or a failed update, also opens
 * StartAppActivity. The fields share the test application, so the test and the code under test set
 * and read the same singleton and preferences.
 */
package com.melvazo.restoreimages;

import static android.os.Looper.getMainLooper;
import static com.google.ads.consent.ConsentStatus.NON_PERSONALIZED;
import static com.google.ads.consent.ConsentStatus.PERSONALIZED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * getInstance keeps one instance per application, so statuses set here are the ones myConsent
     * reads during launch.
     */
    private final ConsentInformation consentInformation = ConsentInformation.getInstance(app);

    private MainActivity launch() {
        // setup() takes the activity through its start-up lifecycle, so onCreate has already begun
        // the consent check when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void assertStartOpened() {
        // getNextStartedActivity removes the start it returns, so each call checks one start, and
        // a second call sees only later ones.
        assertEquals(StartAppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartShowsTheConsentDialogThatBackDoesNotClose() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // On first start the positive button is hidden, unlike showMyConsentDialog(true), which
        // shows a Close button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Back must leave the dialog open, and nothing may start until one of its buttons is
        // chosen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedChoiceIsKeptAndOpensTheStartWithoutDialog() {
        for (ConsentStatus status : new ConsentStatus[] {NON_PERSONALIZED, PERSONALIZED}) {
            consentInformation.setConsentStatus(status);
            launch();
            assertNull(ShadowDialog.getLatestDialog());
            // NON_PERSONALIZED is stored as true and PERSONALIZED as false, so the loop covers
            // both stored values.
            assertEquals(status == NON_PERSONALIZED, prefs.getAll().get("ads_preference"));
            assertStartOpened();
        }
    }

    @Test
    public void startOutsideTheEeaOpensTheStartAndStoresNothing() {
        consentInformation.setRequestLocationInEeaOrUnknown(false);
        launch();
        assertStartOpened();
        // Outside the EEA no choice is asked for, so the key is never written.
        assertFalse(prefs.contains("ads_preference"));
    }

    @Test
    public void failedUpdateStillOpensTheStart() {
        // Any non-null error makes the stub answer through onFailedToUpdateConsentInfo instead of
        // with a status.
        consentInformation.setUpdateError("no network");
        launch();
        assertStartOpened();
    }

    @Test
    public void checkWithoutGoingOnStoresTheChoiceButOpensNothing() {
        consentInformation.setConsentStatus(NON_PERSONALIZED);
        new myConsent(app).checkConsentStatus(false);
        // The stub answers the update by posting to the main looper, so the preference appears
        // only after the looper is idled.
        shadowOf(getMainLooper()).idle();
        assertEquals(true, prefs.getAll().get("ads_preference"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void consentDialogCanShowACloseButton() {
        new myConsent(launch()).showMyConsentDialog(true);
        Button close = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("Close", close.getText().toString());
    }
}
