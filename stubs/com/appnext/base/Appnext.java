/*
 * Stand-in for the AppNext SDK (not served by any reachable registry): only the members the
 * AppNext adapter calls. Placement ids that are UUIDs are filled, others get an ad error;
 * callbacks arrive on the main looper.
 */
package com.appnext.base;

import android.content.Context;

public class Appnext {
    /**
     * The stand-in has no session to set up.
     */
    public static void init(Context context) {
    }
}
