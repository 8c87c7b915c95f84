/*
 * Decides whether ads should be personalized, asks EEA users through a custom dialog when needed,
 * and saves the answer in the default shared preferences. checkConsentStatus asks the Google
 * consent SDK asynchronously. Its callback either shows the dialog, records a status the SDK
 * already holds, or goes straight on to StartAppActivity. The dialog buttons write the choice both
 * to the SDK and to the ads_preference boolean. getAdRequest reads that boolean each time it
 * builds an AdMob request, so a request reflects a choice only after one of the two store methods
 * has run.
 */
package com.melvazo.restoreimages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.List;

public class myConsent {

    Context context;

    private AlertDialog mEuDialog;
    /**
     * Set true on the non-personalized paths and false by the personalized button. getAdRequest
     * does not read this field; it decides from the stored preference.
     */
    public boolean mShowNonPersonalizedAdRequests = false;

    private String PRIVACY_URL = "http://www.example-app.example/privacy_policy.html";

    private SharedPreferences settings;
    private String ads_preference = "ads_preference";
    /**
     * The stored boolean means "non-personalized": false for personalized and true for
     * non-personalized. A true value in ads_preference makes getAdRequest add the npa extra.
     */
    private Boolean PERSONALIZED = false;
    private Boolean NON_PERSONALIZED = true;

    /**
     * The same context is used to start activities, build dialogs and show toasts, so it must
     * support all three.
     */
    myConsent (Context c) {
        this.context = c;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The result arrives on the listener, not as a return value. When gotomain is true, every
     * branch that doesn't show the dialog starts StartAppActivity, a failed update included. The
     * dialog branch relies on its buttons instead, and they start the activity whatever gotomain
     * is.
     */
    public void checkConsentStatus(final Boolean gotomain) {

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("myConsent", "User's consent status successfully updated: " + consentStatus);
                ConsentInformation consentInformation = ConsentInformation.getInstance(context);
                // A user whose location is known to be outside the EEA skips the dialog and
                // nothing is written. The preference keeps any earlier value, and if none was
                // stored it reads as personalized.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {

                    Log.d("myConsent", "User is from EU");

                    // No choice is recorded yet, so the user is asked. Passing false hides the
                    // close button, and since the dialog isn't cancelable the user must pick an
                    // option.
                    if (consentStatus == ConsentStatus.UNKNOWN) {

                        showMyConsentDialog(false);

                    } else {
                        // An earlier choice is copied into the preference, so getAdRequest agrees
                        // with the status the SDK has stored.
                        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {

                            mShowNonPersonalizedAdRequests = true;

                            consentIsNonPersonalized();

                            if (gotomain) {
                                context.startActivity(new Intent(context, StartAppActivity.class));
                            }

                        } else {

                            if (consentStatus == ConsentStatus.PERSONALIZED) {

                                //Default is personalized
                                consentIsPersonalized();

                                if (gotomain) {
                                    context.startActivity(new Intent(context, StartAppActivity.class));
                                }
                            }

                        }
                    }

                } else {

                    //User is not from EU
                    Log.d("myConsent", "User is NOT from EU");

                    if (gotomain) {
                        context.startActivity(new Intent(context, StartAppActivity.class));
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure nothing is stored, so ads follow whatever ads_preference already
                // holds.
                Log.d("myConsent", "User's consent status failed to update: " + errorDescription);

                if (gotomain) {
                    context.startActivity(new Intent(context, StartAppActivity.class));
                }
            }
        });
    }


    /**
     * When called with true, the dialog gains a close button that dismisses it without storing
     * anything or starting an activity.
     */
    public void showMyConsentDialog(boolean showCloseButton) {

        // Set up a consent dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.ThemeOverlay_AppCompat_Dialog_Alert);

        // Initialize the consent form
        View consentFormView = LayoutInflater.from(context).inflate(R.layout.eu_consent, null);
        // setCancelable(false) blocks back-press and outside-touch dismissal, so without the close
        // button only the two consent buttons can end the dialog.
        builder.setView(consentFormView)
                .setCancelable(false);
        if (showCloseButton) {
            builder.setPositiveButton(R.string.dialog_close, null);
        }
        // Kept in a field so the button listeners, which are created afterwards, can cancel this
        // same dialog.
        mEuDialog = builder.create();
        mEuDialog.show();

        // Get the layout views
        Button personalizedConsentButton = consentFormView.findViewById(R.id.btn_eu_consent_yes);
        Button nonpersonalizedConsentButton = consentFormView.findViewById(R.id.btn_eu_consent_no);


        // Set the click listeners
        personalizedConsentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEuDialog.cancel();
                Toast.makeText(context, context.getString(R.string.thank_you),Toast.LENGTH_SHORT).show();
                // The choice goes to the SDK as well as to the preference, so a later
                // checkConsentStatus sees PERSONALIZED instead of UNKNOWN and skips the dialog.
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);

                mShowNonPersonalizedAdRequests = false;

                consentIsPersonalized();

                //Show the start activity
                context.startActivity(new Intent(context, StartAppActivity.class));
            }
        });

        nonpersonalizedConsentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEuDialog.cancel();
                Toast.makeText(context, context.getString(R.string.thank_you), Toast.LENGTH_SHORT).show();
                ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                // Mirrors the personalized handler, with the opposite status and flag value.
                mShowNonPersonalizedAdRequests = true;

                consentIsNonPersonalized();

                //Show the start activity
                context.startActivity(new Intent(context, StartAppActivity.class));
            }
        });

        // Check if user clicked to learn more
        TextView learnMoreButton =
                consentFormView.findViewById(R.id.tv_eu_learn_more);
        // Opens the provider list on top of the consent dialog, which stays open underneath.
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                euMoreInfoDialog();
            }
        });
    }

    /**
     * Builds a scrollable list. It holds a privacy-policy link labelled with the app name, a
     * partners heading, then one tappable link per ad provider from the SDK. With an empty
     * provider list, only the first two rows appear.
     */
    private void euMoreInfoDialog() {

        // Get list of ad providers that will be able to serve personalized ads
        AlertDialog.Builder adProvidersDialogBuilder =
                new AlertDialog.Builder(context,R.style.ThemeOverlay_AppCompat_Dialog_Alert);

        ScrollView scroll = new ScrollView(context);
        LinearLayout adProvidersDialogView = new LinearLayout(context);
        adProvidersDialogView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //Add params to increase margin
        params.setMargins(40, 20, 40, 20);

        //Add link to my privacy policy
        TextView myPLink = new TextView(context);
        String myLink = "<a href=" + PRIVACY_URL + ">" +
                context.getResources().getString(R.string.app_name)+ "</a>";

        // Html.fromHtml turns the anchor into a link span. The LinkMovementMethod set next is what
        // makes a tap on it open the URL.
        myPLink.setText(Html.fromHtml(myLink));
        myPLink.setMovementMethod(LinkMovementMethod.getInstance());

        adProvidersDialogView.addView(myPLink, params);

        //add text for google partners
        TextView adProviderTextPartner = new TextView(context);
        adProviderTextPartner.setText(R.string.google_partners);
        adProviderTextPartner.setPadding(40, 40, 40, 20);
        adProvidersDialogView.addView(adProviderTextPartner);

        //get all partners and add them to a textView
        List<AdProvider> adProviders =
                ConsentInformation.getInstance(context).getAdProviders();

        // Each provider gets its own TextView with the shared params, so every row has 40px side
        // margins and 20px top and bottom margins.
        for (AdProvider provider : adProviders) {

            String link = "<a href=" + provider.getPrivacyPolicyUrlString() + ">" +
                    provider.getName()+ "</a>";

            TextView adProviderText = new TextView(context);
            adProviderText.setText(Html.fromHtml(link));
            adProviderText.setMovementMethod(LinkMovementMethod.getInstance());

            adProvidersDialogView.addView(adProviderText, params);
        }

        // Present the dialog to the user
        scroll.addView(adProvidersDialogView);
        // The close button has a null listener, so it only dismisses this dialog. The consent
        // dialog beneath stays as it was.
        adProvidersDialogBuilder
                .setTitle(R.string.privacy_policy)
                .setView(scroll)
                .setPositiveButton(R.string.dialog_close, null);
        adProvidersDialogBuilder.create().show();
    }

    /**
     * apply writes in the background, but the new value is visible at once to reads through the
     * same preferences.
     */
    private void consentIsPersonalized() {
        settings.edit().putBoolean(ads_preference, PERSONALIZED).apply();
    }

    private void consentIsNonPersonalized() {
        settings.edit().putBoolean(ads_preference, NON_PERSONALIZED).apply();
    }

     Boolean isConsentNonPersonalized () {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is PERSONALIZED (false), so a missing value counts as personalized consent.
        return settings.getBoolean(ads_preference, PERSONALIZED);
    }

    /**
     * For example, after the non-personalized button is tapped, ads_preference is true and the
     * request carries the extras {npa: "1"}, the AdMob flag for non-personalized ads. Otherwise a
     * plain request is built.
     */
    AdRequest getAdRequest() {

        if (!isConsentNonPersonalized()) {
            return new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
    }

}
