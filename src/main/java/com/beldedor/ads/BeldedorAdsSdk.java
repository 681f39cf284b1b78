package com.beldedor.ads;

import android.content.Context;

/**
 * Entry point of the ad library: keeps the context the adapters and the online config use.
 */
public class BeldedorAdsSdk {
    private static Context context;

    /**
     * Call before OnlineConfig.getInstance, which returns null until a context is set.
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
