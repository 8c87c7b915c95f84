// Stand-in for the consent SDK (an ad service): an ad provider and its privacy policy.
package com.google.ads.consent;

public class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    public AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
