package com.beldedor.ads.manager.settings;

import com.beldedor.ads.manager.config.OnlineConfig;

/**
 * Whether this app may take part in ad auctions at all, from the shipped settings.
 */
public class AuctionSettings {
    public static boolean isAuctionAllowed() {
        // Before BeldedorAdsSdk.init there is no config, so auctions count as not allowed.
        OnlineConfig config = OnlineConfig.getInstance();
        return config != null && config.auctionAllowed;
    }
}
