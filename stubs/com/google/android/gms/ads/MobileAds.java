/*
 * Stand-in for Google AdMob's rewarded video SDK (not served by any reachable registry): only the
 * members the AdMob adapter calls. Ad unit ids of the form ca-app-pub-<digits>/<digits> are
 * filled, others fail; callbacks arrive on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    /**
     * One rewarded video object for the whole process, as in the SDK.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
