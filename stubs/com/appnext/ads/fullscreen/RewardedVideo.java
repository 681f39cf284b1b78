/*
 * Stand-in for the AppNext SDK (not served by any reachable registry): only the members the
 * AppNext adapter calls. Placement ids that are UUIDs are filled, others get an ad error;
 * callbacks arrive on the main looper.
 */
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

import java.util.UUID;

public class RewardedVideo {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private boolean loaded;

    public RewardedVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UUID.fromString(placementId);
                } catch (IllegalArgumentException e) {
                    onAdError.adError("Invalid placement id: " + placementId);
                    return;
                }
                loaded = true;
                onAdLoaded.adLoaded();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Plays the loaded ad to its end: opened, then closed.
     */
    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAdOpened.adOpened();
                onAdClosed.onAdClosed();
            }
        });
    }

    public void destroy() {
        loaded = false;
    }
}
