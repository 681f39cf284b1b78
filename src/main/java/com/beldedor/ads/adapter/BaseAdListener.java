package com.beldedor.ads.adapter;

/**
 * Events of a shown ad, handed to the adapter by its caller.
 */
public interface BaseAdListener {
    void onAdOpened();

    void onAdClicked();

    /**
     * In the shown tests it arrives between onAdOpened and onAdClosed.
     */
    void onAdRewarded();

    void onAdClosed();
}
