package com.beldedor.ads;

import com.beldedor.ads.adapter.model.AdType;
import com.beldedor.ads.manager.load.LoadCallback;

/**
 * What the ad manager does with any adapter: load, show, check and release one ad.
 */
public interface AdAdapter {
    AdType getAdType();

    /**
     * The network name, matching an AdNetwork value; getAdType gives the ad format instead.
     */
    String getType();

    void load(LoadCallback loadCallback);

    boolean isReady();

    void show();

    void destroy();

    Object getAdObject();

    boolean hasAdObject();

    void recycleForPreload();

    void restoreForPreload();
}
