/*
 * Adapts an AppNext rewarded video placement to the reward video adapter contract. load
 * initializes the AppNext SDK once per process, then builds a fresh RewardedVideo for the
 * configured placement, wires its callbacks and starts loading. Load results go to the stored
 * LoadCallback, and open, click and close events go to the ad listener. isReady and show use the
 * current RewardedVideo, and destroy releases it.
 */
package com.beldedor.ads.adapter.impl.rewardvideo;

import android.content.Context;
import android.text.TextUtils;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.beldedor.ads.adapter.model.AdNetwork;
import com.beldedor.ads.manager.load.LoadCallback;
import com.beldedor.ads.tool.LogHelper;

public class AppNextRewardVideoAdapter extends BaseRewardVideoAdapter {
    private RewardedVideo rewardedVideo;
    private LoadCallback loadCallback;
    private Context context;
    /**
     * Static, so Appnext.init runs once per process across all instances.
     */
    private static boolean initialized = false;

    /**
     * Unlike the AdMob adapter, each call creates a separate adapter.
     */
    public static AppNextRewardVideoAdapter newInstance(Context context) {
        return new AppNextRewardVideoAdapter(context);
    }

    private AppNextRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Needs affInfo to be set; load checks this before calling. Each call replaces rewardedVideo,
     * so any earlier one must be destroyed first.
     */
    private void setupRewardedVideo() {
        this.rewardedVideo = new RewardedVideo(this.context, this.affInfo.placementId);
        this.rewardedVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            public void adLoaded() {
                if (AppNextRewardVideoAdapter.this.loadCallback != null) {
                    AppNextRewardVideoAdapter.this.loadCallback.onLoaded(AppNextRewardVideoAdapter.this.affInfo.getName());
                }

            }
        });
        this.rewardedVideo.setOnAdErrorCallback(new OnAdError() {
            public void adError(String message) {
                if (AppNextRewardVideoAdapter.this.loadCallback != null) {
                    AppNextRewardVideoAdapter.this.loadCallback.onError(AppNextRewardVideoAdapter.this.affInfo.getName(), "AppNextRewardVideoAdapter failed with message: " + message);
                }

            }
        });
        this.rewardedVideo.setOnAdOpenedCallback(new OnAdOpened() {
            public void adOpened() {
                if (AppNextRewardVideoAdapter.this.adListener != null) {
                    AppNextRewardVideoAdapter.this.adListener.onAdOpened();
                }

            }
        });
        this.rewardedVideo.setOnAdClickedCallback(new OnAdClicked() {
            public void adClicked() {
                if (AppNextRewardVideoAdapter.this.adListener != null) {
                    AppNextRewardVideoAdapter.this.adListener.onAdClicked();
                }

            }
        });
        this.rewardedVideo.setOnAdClosedCallback(new OnAdClosed() {
            public void onAdClosed() {
                if (AppNextRewardVideoAdapter.this.adListener != null) {
                    AppNextRewardVideoAdapter.this.adListener.onAdClosed();
                }

            }
        });
    }

    @Override
    public void destroy() {
        if (this.rewardedVideo != null) {
            this.rewardedVideo.destroy();
            this.rewardedVideo = null;
        }

    }

    @Override
    public String getType() {
        return AdNetwork.APPNEXT.getValue();
    }

    @Override
    public boolean isReady() {
        // False before the first load and after destroy.
        return this.rewardedVideo != null && this.rewardedVideo.isAdLoaded();
    }

    @Override
    public void show() {
        if (this.isReady()) {
            this.rewardedVideo.showAd();
        }

    }

    @Override
    public void load(LoadCallback loadCallback) {
        if (this.affInfo == null) {
            LogHelper.warn("AppNextRewardVideoAdapter mAffInfo == null");
        } else if (TextUtils.isEmpty(this.affInfo.placementId)) {
            LogHelper.warn("AppNextRewardVideoAdapter 配置有错，请检查配置参数");
        } else {
            this.loadCallback = loadCallback;
            // An ad that is still loaded is reported at once and no new request is made, so
            // repeated loads do not throw away a ready ad.
            if (this.isReady()) {
                if (this.loadCallback != null) {
                    this.loadCallback.onLoaded(this.affInfo.getName());
                }
            } else {
                if (!initialized) {
                    Appnext.init(this.context);
                    initialized = true;
                }

                // Destroys any earlier video before replacing it.
                this.destroy();
                // The callbacks read loadCallback when they fire, so they use the value stored
                // above.
                this.setupRewardedVideo();
                this.rewardedVideo.loadAd();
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
