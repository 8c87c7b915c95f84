// Stand-in for the ads SDK (an ad service): an ad request that only carries its network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * Accepts any class, unlike the ads SDK, whose method takes only MediationExtrasReceiver
     * subclasses.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass.getName());
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
