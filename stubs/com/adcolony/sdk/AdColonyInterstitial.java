/*
 * Stand-in for the AdColony SDK (not served by any reachable registry): only the members the
 * AdColony adapter calls. Zones given to configure are filled, other zones are not; callbacks
 * arrive on the main looper.
 */
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * One filled ad; it expires once shown or destroyed.
 */
public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        final AdColonyInterstitial ad = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(ad);
                listener.onClosed(ad);
            }
        });
        return true;
    }

    public boolean destroy() {
        expired = true;
        return true;
    }
}
