package com.beldedor.ads.adapter;

/**
 * The auction server's raw reply to one request.
 */
public interface SpiderListener {
    void onSuccess(String message);

    /**
     * Gets the error body, or the exception text when no reply came.
     */
    void onFailed(String message);
}
