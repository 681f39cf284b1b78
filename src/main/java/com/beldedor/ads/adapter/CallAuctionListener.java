package com.beldedor.ads.adapter;

/**
 * The outcome of an ad check auction: the winner, or why it failed.
 */
public interface CallAuctionListener {
    /**
     * winner is the bidder's auction name, such as admob_rv.
     */
    void onSuccess(String winner);

    void onFail(String reason);
}
