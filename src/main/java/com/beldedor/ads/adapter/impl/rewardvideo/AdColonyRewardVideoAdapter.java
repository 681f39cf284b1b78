/*
 * Adapts an AdColony interstitial zone to the reward video adapter contract. load checks the
 * AffInfo, configures the AdColony SDK once per process through a static flag, then requests an
 * interstitial. The request's listener stores the filled ad, forwards load results to the
 * LoadCallback and forwards open, click and close events to the ad listener. isReady and show act
 * on the stored ad, and destroy releases it.
 */
package com.beldedor.ads.adapter.impl.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.beldedor.ads.adapter.model.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.LogHelper;

public class AdColonyRewardVideoAdapter extends BaseRewardVideoAdapter {
    private Activity activity;
    /**
     * Shared by all instances. It stays false while configure reports failure, so each later load
     * retries the configuration.
     */
    private static boolean configured = false;
    private LoadCallback loadCallback;
    private AdColonyInterstitial interstitial;
    /**
     * One listener serves every request this adapter makes, and its callbacks read whichever
     * LoadCallback the most recent load stored.
     */
    AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

		public void onRequestFilled(AdColonyInterstitial ad) {
            // Kept for isReady and show; a later fill destroys the earlier ad it replaces.
            if (AdColonyRewardVideoAdapter.this.interstitial != null) {
                AdColonyRewardVideoAdapter.this.interstitial.destroy();
            }
            AdColonyRewardVideoAdapter.this.interstitial = ad;
            if (AdColonyRewardVideoAdapter.this.loadCallback != null) {
                AdColonyRewardVideoAdapter.this.loadCallback.onLoaded(AdColonyRewardVideoAdapter.this.affInfo.getName());
            }

        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            if (AdColonyRewardVideoAdapter.this.adListener != null) {
                AdColonyRewardVideoAdapter.this.adListener.onAdClosed();
            }

        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            if (AdColonyRewardVideoAdapter.this.adListener != null) {
                AdColonyRewardVideoAdapter.this.adListener.onAdClicked();
            }

        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            if (AdColonyRewardVideoAdapter.this.adListener != null) {
                AdColonyRewardVideoAdapter.this.adListener.onAdOpened();
            }

        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (AdColonyRewardVideoAdapter.this.loadCallback != null) {
                AdColonyRewardVideoAdapter.this.loadCallback.onError(AdColonyRewardVideoAdapter.this.affInfo.getName(), "AdcolonyRewardVideoAdapter failed ");
            }

        }
    };

    /**
     * Returns null when context is not an Activity, because the constructor casts it; callers must
     * check for null.
     */
    public static AdColonyRewardVideoAdapter newInstance(Context context) {
        AdColonyRewardVideoAdapter adapter = null;
        if (!(context instanceof Activity)) {
            LogHelper.error("AdcolonyRewardVideoAdapter newInstance: context is not activity", null);
        } else {
            adapter = new AdColonyRewardVideoAdapter(context);
        }

        return adapter;
    }

    public AdColonyRewardVideoAdapter(Context context) {
        this.activity = (Activity)context;
    }

    @Override
    public void destroy() {
        // Clearing the field makes isReady false until the next fill.
        if (this.interstitial != null) {
            this.interstitial.destroy();
            this.interstitial = null;
        }

    }

    @Override
    public String getType() {
        return AdNetwork.ADCOLONY.getValue();
    }

    @Override
    public boolean isReady() {
        // An expired ad counts as not ready, so show does nothing until a new fill arrives.
        return this.interstitial != null && !this.interstitial.isExpired();
    }

    @Override
    public void show() {
        if (this.isReady()) {
            this.interstitial.show();
        }

    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (this.affInfo == null) {
            LogHelper.warn("AdcolonyRewardVideoAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(this.affInfo.zoneIds) || TextUtils.isEmpty(this.affInfo.appId) || TextUtils.isEmpty(this.affInfo.zoneId)) {
            LogHelper.warn("AdcolonyRewardVideoAdapter 配置有错，请检查配置参数");
        } else {
            this.loadCallback = loadCallback;
            if (!configured) {
                // zoneIds is comma-separated; for example "z1,z2" becomes two zones.
                String[] zones = this.affInfo.zoneIds.split(",");
                configured = AdColony.configure(this.activity, this.affInfo.appId, zones);
            }

            AdColonyAdOptions adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
            // The request is sent even when configuration has just failed.
            AdColony.requestInterstitial(this.affInfo.zoneId, this.listener, adOptions);
        }

    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
