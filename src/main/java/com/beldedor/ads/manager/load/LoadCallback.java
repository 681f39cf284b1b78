package com.beldedor.ads.manager.load;

/**
 * The outcome of one adapter load, named by the placement.
 */
public interface LoadCallback {
    void onLoaded(String name);

    /**
     * name is the placement's AffInfo name, as in "error admob: ...".
     */
    void onError(String name, String message);
}
