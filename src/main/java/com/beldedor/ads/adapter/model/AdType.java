/*
 * The ad formats an adapter reports through getAdType, one value per format.
 */
package com.beldedor.ads.adapter.model;

public enum AdType {
    BANNER,
    RECTANGLE,
    INTERSTITIAL,
    REWARDVIDEO
}
