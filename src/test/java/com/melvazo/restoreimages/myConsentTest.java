/*
 * Drives myConsent's own consent dialog under Robolectric. Clicking either button must close the
 * dialog, show a thanks toast and open StartAppActivity. The click must also record the choice
 * both in the consent SDK and in the ad request's npa extra. The learn-more text must open a
 * privacy policy dialog that links the app's policy and every ad provider the SDK lists.
 * Preferences are cleared inside the loop, so each stored value has to come back from the SDK
 * through a later check.
 */
package com.melvazo.restoreimages;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class myConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Returns null when no AdMob extras bundle is attached, and otherwise returns the bundle's npa
     * entry, which may itself be absent.
     */
    private static String npa(myConsent consent) {
        Bundle extras = consent.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void eachButtonRecordsItsChoiceThanksAndOpensTheStart() {
        myConsent consent = new myConsent(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(npa(consent)); // no stored choice yet: personalized
        // The no button runs first, so the yes click must overwrite a choice that is already
        // non-personalized, not just fill an empty one.
        for (int button : new int[] {R.id.btn_eu_consent_no, R.id.btn_eu_consent_yes}) {
            boolean no = button == R.id.btn_eu_consent_no;
            consent.showMyConsentDialog(false);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(button).performClick();

            assertFalse(dialog.isShowing());
            assertEquals("Thank you for your choice", ShadowToast.getTextOfLatestToast());
            assertEquals(StartAppActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(no, consent.isConsentNonPersonalized());
            // An npa value of "1" asks AdMob for non-personalized ads, and a personalized choice
            // leaves npa unset.
            assertEquals(no ? "1" : null, npa(consent));

            // The consent SDK holds the choice too: a later check stores it again.
            prefs.edit().clear().commit();
            consent.checkConsentStatus(false);
            // Idling delivers the update answer that the stub posted to the main looper.
            shadowOf(getMainLooper()).idle();
            assertEquals(no, prefs.getAll().get("ads_preference"));
        }
    }

    @Test
    public void learnMoreLinksThePrivacyPolicyAndEachAdProvider() {
        // The stub returns its live list, and the singleton is reused for the activity built next,
        // so this provider reaches the learn-more dialog.
        ConsentInformation.getInstance(app).getAdProviders()
                .add(new AdProvider("Ad Co", "https://adco.example/privacy"));
        // With no stored status the launch shows the consent dialog, whose learn-more text is
        // clicked next.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_eu_learn_more).performClick();

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy policy", shadowOf(info).getTitle().toString());
        LinearLayout links = (LinearLayout) ((ScrollView) shadowOf(info).getView()).getChildAt(0);
        // The expected rows are the app's own policy link, then a header, then one link per
        // provider, so one added provider gives three rows.
        assertEquals(3, links.getChildCount());
        assertLink(links.getChildAt(0), "Restore Images", "http://www.example-app.example/privacy_policy.html");
        assertEquals("Google partners:", ((TextView) links.getChildAt(1)).getText().toString());
        assertLink(links.getChildAt(2), "Ad Co", "https://adco.example/privacy");
    }

    private static void assertLink(Object view, String text, String url) {
        // The text must be a Spanned carrying a URLSpan, and only the first span's URL is
        // compared.
        Spanned link = (Spanned) ((TextView) view).getText();
        assertEquals(text, link.toString());
        assertEquals(url, link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
    }
}
