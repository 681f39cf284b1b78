/*
 * Base for ad-network adapters. It holds the state each adapter is configured with (listeners,
 * sequence, AffInfo, load time and request id) and builds the auction check and the freshness test
 * on the subclass's getType, getAdType and isReady. A caller sets the AffInfo and listeners, calls
 * generateRequestId, and later passes the loaded ad object to launchAdCheckEvent. That method
 * sends an auction request off the calling thread and reports the trimmed reply to the
 * CallAuctionListener. isValid combines loadTime, the AffInfo validDuration and isReady to decide
 * whether a loaded ad may still be shown.
 */
package com.beldedor.ads.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.AdAdapter;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.model.AdNetwork;
import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.adapter.model.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.settings.AuctionSettings;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.LogHelper;
import com.beldedor.ads.tool.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractAdAdapter implements AdAdapter {
    protected BaseAdListener adListener;
    protected CallAuctionListener auctionListener;
    protected int sequence;
    protected AffInfo affInfo;
    protected long loadTime;
    private String requestId;

    public AbstractAdAdapter() {
    }

    /**
     * Default for adapters with no ad object to expose; a subclass that keeps one overrides this
     * together with hasAdObject.
     */
    public Object getAdObject() {
        return null;
    }


    public boolean hasAdObject() {
        return false;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public void setAuctionListener(CallAuctionListener auctionListener) {
        this.auctionListener = auctionListener;
    }

    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    /**
     * Runs on the worker pool, so the caller returns at once; the possible sleep and the auction
     * request never block the calling thread.
     */
    public void launchAdCheckEvent(final Object adObject) {
        Helper.runInWorkThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.debug(AbstractAdAdapter.this.getAdType() + " " + AbstractAdAdapter.this.getType() + " launchAdCheckEvent is called ");
                    OnlineConfig config = OnlineConfig.getInstance();

                    Context context = BeldedorAdsSdk.getContext();
                    // && binds tighter than ||, so this is true for an interstitial adapter when
                    // interstitialAuctionOn is set, or for a reward video adapter when
                    // rewardVideoAuctionOn is set; other ad types never reach the request.
                    boolean auctionOn = AbstractAdAdapter.this.getAdType().equals(AdType.INTERSTITIAL) && config.interstitialAuctionOn
                            || AbstractAdAdapter.this.getAdType().equals(AdType.REWARDVIDEO) && config.rewardVideoAuctionOn;
                    if (context != null && config != null && auctionOn && AuctionSettings.isAuctionAllowed()) {
                        String auctionName = config.getAuctionName(AbstractAdAdapter.this.getType());
                        LogHelper.debug(AbstractAdAdapter.this.getAdType() + " " + AbstractAdAdapter.this.getType() + " launchAdCheckEvent nm is " + auctionName + " request_id is " + AbstractAdAdapter.this.getRequestId());
                        // give the user id a moment to become available
                        if (TextUtils.isEmpty(DeviceInfoHelper.getUserId(context))) {
                            Thread.sleep(500L);
                        }

                        // With no auction name configured for this network type, nothing is sent.
                        if (!TextUtils.isEmpty(auctionName)) {
                            Map<String, Object> params = new HashMap<String, Object>(4);
                            // Maps the ad type to the numeric "at" code, with banner and rectangle
                            // sharing one code; any type not listed leaves "at" unset.
                            switch (AbstractAdAdapter.this.getAdType()) {
                                case BANNER:
                                case RECTANGLE:
                                    params.put("at", 1);
                                    break;
                                case INTERSTITIAL:
                                    params.put("at", 2);
                                    break;
                                case REWARDVIDEO:
                                    params.put("at", 4);
                            }

                            params.put("aoo", adObject);
                            // Reads the user id again after the optional wait. A request id that
                            // was never generated appears as the text "null" in the joined value.
                            params.put("fn", DeviceInfoHelper.getUserId(context) + "_" + AbstractAdAdapter.this.getRequestId() + "_" + DeviceInfoHelper.getProductId(context));
                            params.put("nm", auctionName);
                            // Only the Vungle adapter adds its placement id, so affInfo must be
                            // set by this point.
                            if (AbstractAdAdapter.this.getType().equals(AdNetwork.VUNGLE.getValue())) {
                                params.put("vp", AbstractAdAdapter.this.affInfo.placementId);
                            }

                            config.requestAuction(params, new SpiderListener() {
                                @Override
                                public void onSuccess(String message) {
                                    if (!TextUtils.isEmpty(message)) {
                                        if (AbstractAdAdapter.this.auctionListener != null) {
                                            // Keeps the text between the first and the last
                                            // underscore, so "a_b_c" yields "b"; the reply needs
                                            // at least two underscores for the start index to come
                                            // before the end index.
                                            message = message.substring(message.indexOf("_") + 1, message.lastIndexOf("_"));
                                            AbstractAdAdapter.this.auctionListener.onSuccess(message);
                                        }
                                    }

                                }

                                @Override
                                public void onFailed(String message) {
                                    if (!TextUtils.isEmpty(message)) {
                                        if (AbstractAdAdapter.this.auctionListener != null) {
                                            message = message.substring(message.indexOf("_") + 1, message.lastIndexOf("_"));
                                            AbstractAdAdapter.this.auctionListener.onFail(message);
                                        }
                                    }

                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                }

            }
        });
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void generateRequestId() {
        // Each call gives a fresh MD5 of a random UUID, so each load can be tagged with its own id
        // in the "fn" value.
        this.requestId = StringUtils.getMd5Value(UUID.randomUUID().toString());
    }

    public int getSequence() {
        return this.sequence;
    }

    public boolean isValid() {
        // Example: an ad loaded at 10000 ms with validDuration 3600000, checked at 70000 ms, has
        // age 60000, so the result is isReady(). A loadTime of 0 means never loaded and always
        // fails. affInfo must be non-null here.
        boolean valid = this.loadTime != 0L && System.currentTimeMillis() - this.loadTime < this.affInfo.validDuration && this.isReady();
        LogHelper.info("Adapter: " + this.getAdType() + " " + this.affInfo.getName() + " isValid: " + valid);
        return valid;
    }
}
