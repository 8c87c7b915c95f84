// Stand-in for the consent SDK (an ad service): no server; it keeps the consent of one application in
// memory. With no server to place the user the location is unknown, so in the EEA or unknown until a
// test calls setRequestLocationInEeaOrUnknown(false). An update fails only when a test sets an error.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context application;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean inEeaOrUnknown = true;
    private String updateError;
    private final List<AdProvider> adProviders = new ArrayList<>();

    private ConsentInformation(Context application) {
        this.application = application;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application gets a fresh, empty instance here.
        if (instance == null || instance.application != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    /** Answers later on the main looper, as the SDK does, with the error or the status last set. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // Unlike the SDK, which asks its server, this ignores the publisher IDs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateError != null) {
                    listener.onFailedToUpdateConsentInfo(updateError);
                } else {
                    listener.onConsentInfoUpdated(consentStatus);
                }
            }
        });
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setUpdateError(String updateError) {
        this.updateError = updateError;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public void setRequestLocationInEeaOrUnknown(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    public List<AdProvider> getAdProviders() {
        return adProviders;
    }
}
