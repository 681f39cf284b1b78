/*
 * Stand-in for the AdColony SDK (not served by any reachable registry): only the members the
 * AdColony adapter calls. Zones given to configure are filled, other zones are not; callbacks
 * arrive on the main looper.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static final Set<String> zones = new HashSet<String>();

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        if (activity == null || appId == null || appId.isEmpty()) {
            return false;
        }
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zones.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
        return true;
    }
}
