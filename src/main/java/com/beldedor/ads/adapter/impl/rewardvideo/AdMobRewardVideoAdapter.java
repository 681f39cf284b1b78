/*
 * Wraps the process-wide AdMob rewarded video object behind a single shared adapter. load builds
 * an ad request and hands the loadAd call to a single background thread. The loading and loaded
 * flags, set here and by the listener, stop overlapping loads and track whether an ad is
 * available. The listener reports load results to the latest LoadCallback and playback events,
 * including the reward, to the ad listener. isReady, show and destroy all act on the same
 * RewardedVideoAd, which getAdObject also exposes.
 */
package com.beldedor.ads.adapter.impl.rewardvideo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.model.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardVideoAdapter extends BaseRewardVideoAdapter {
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by the load callback and cleared on failure, open and close; isReady relies on it when
     * not on the UI thread.
     */
    private boolean loaded = false;
    /**
     * True from the start of a load until the SDK reports success or failure or loadAd throws;
     * while it is true, load only swaps the callback.
     */
    private boolean loading = false;
    private LoadCallback loadCallback;
    private Context context;
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built adapter to
     * other threads.
     */
    private static volatile AdMobRewardVideoAdapter instance = null;
    RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (AdMobRewardVideoAdapter.this.adListener != null) {
                AdMobRewardVideoAdapter.this.adListener.onAdRewarded();
            }

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (AdMobRewardVideoAdapter.this.adListener != null) {
                // Leaving the application is reported to the ad listener as a click.
                AdMobRewardVideoAdapter.this.adListener.onAdClicked();
            }

        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdMobRewardVideoAdapter.this.loaded = false;
            if (AdMobRewardVideoAdapter.this.adListener != null) {
                AdMobRewardVideoAdapter.this.adListener.onAdClosed();
            }

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            AdMobRewardVideoAdapter.this.loading = false;
            AdMobRewardVideoAdapter.this.loaded = false;
            if (AdMobRewardVideoAdapter.this.loadCallback != null) {
                AdMobRewardVideoAdapter.this.loadCallback.onError(AdMobRewardVideoAdapter.this.affInfo.getName(), "AdmobRewardVideoAdapter failed with code: " + errorCode);
            }

        }

        @Override
        public void onRewardedVideoAdLoaded() {
            AdMobRewardVideoAdapter.this.loaded = true;
            AdMobRewardVideoAdapter.this.loading = false;
            if (AdMobRewardVideoAdapter.this.loadCallback != null) {
                AdMobRewardVideoAdapter.this.loadCallback.onLoaded(AdMobRewardVideoAdapter.this.affInfo.getName());
            }

        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Cleared on open as well as on close, so an ad already on screen is never offered as
            // ready.
            AdMobRewardVideoAdapter.this.loaded = false;
            if (AdMobRewardVideoAdapter.this.adListener != null) {
                AdMobRewardVideoAdapter.this.adListener.onAdOpened();
            }

        }

        @Override
        public void onRewardedVideoStarted() {
        }
    };

    /**
     * Keeps the first caller's context; contexts passed later are ignored. The SDK object itself
     * is obtained with the SDK context, not this one.
     */
    public static AdMobRewardVideoAdapter getInstance(Context context) {
        if (instance == null) {
            synchronized(AdMobRewardVideoAdapter.class) {
                if (instance == null) {
                    instance = new AdMobRewardVideoAdapter(context);
                }
            }
        }

        return instance;
    }

    private AdMobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        // Tries destroy(context) first and falls back to the no-argument destroy if that throws; a
        // failure of both is dropped.
        try {
            if (this.rewardedVideoAd != null) {
                this.rewardedVideoAd.destroy(this.context);
                this.rewardedVideoAd = null;
            }
        } catch (Throwable e) {
            try {
                if (this.rewardedVideoAd != null) {
                    this.rewardedVideoAd.destroy();
                    this.rewardedVideoAd = null;
                }
            } catch (Throwable e1) {
            }
        }

    }

    @Override
    public Object getAdObject() {
        return this.rewardedVideoAd;
    }

    @Override
    public boolean hasAdObject() {
        return this.getAdObject() != null;
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getValue();
    }

    @Override
    public boolean isReady() {
        // On the UI thread it asks the SDK directly; on other threads it uses the loaded flag kept
        // by the listener.
        return Helper.isUIThread() ? this.rewardedVideoAd != null && this.rewardedVideoAd.isLoaded() : this.rewardedVideoAd != null && this.loaded;
    }

    @Override
    public void show() {
        if (this.isReady()) {
            this.rewardedVideoAd.show();
        }

    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (this.affInfo == null) {
            LogHelper.warn("AdmobRewardVideoAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(this.affInfo.adUnitId)) {
            LogHelper.warn("AdmobRewardVideoAdapter 配置有错，请检查配置参数");
        } else {
            this.loadCallback = loadCallback;
            // A second load while one is pending has only replaced loadCallback above, so the
            // pending result goes to the newest callback.
            if (!this.loading) {
                if (this.rewardedVideoAd == null) {
                    this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
                }

                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                AdRequest.Builder builder = new AdRequest.Builder();
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                final AdRequest request = builder.build();
                // Both flags are set before the task is queued, so a load call made before the
                // task runs already sees a pending load.
                this.loaded = false;
                this.loading = true;
                Helper.addToSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again on the worker thread because destroy may have cleared
                            // the object after the task was queued.
                            if (AdMobRewardVideoAdapter.this.rewardedVideoAd == null) {
                                AdMobRewardVideoAdapter.this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
                            }

                            // The listener is attached before every loadAd so that this adapter
                            // receives the result.
                            AdMobRewardVideoAdapter.this.rewardedVideoAd.setRewardedVideoAdListener(AdMobRewardVideoAdapter.this.listener);
                            AdMobRewardVideoAdapter.this.rewardedVideoAd.loadAd(AdMobRewardVideoAdapter.this.affInfo.adUnitId, request);
                        } catch (Throwable e) {
                            // No load callback follows this error, so the next load may start anew.
                            AdMobRewardVideoAdapter.this.loading = false;
                            if (AdMobRewardVideoAdapter.this.loadCallback != null) {
                                AdMobRewardVideoAdapter.this.loadCallback.onError(AdMobRewardVideoAdapter.this.affInfo.getName(), "AdmobRewardVideoAdapter failed with throwable: " + e.getMessage());
                            }
                        }

                    }
                });
            }
        }

    }

    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }
}
