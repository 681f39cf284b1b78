/*
 * Stand-in for Google AdMob's rewarded video SDK (not served by any reachable registry): only the
 * members the AdMob adapter calls. Ad unit ids of the form ca-app-pub-<digits>/<digits> are
 * filled, others fail; callbacks arrive on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * The stand-in serves every request alike, so extras change nothing.
 */
public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
