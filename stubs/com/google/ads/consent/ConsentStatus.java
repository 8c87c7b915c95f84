// Stand-in for the consent SDK (an ad service): the user's ad consent choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
