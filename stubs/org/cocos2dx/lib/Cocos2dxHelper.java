/*
 * Stand-in for the Cocos2d-x engine's helper: keeps the running activity and runs "GL thread"
 * tasks on the main looper, which is enough without a renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    private static Activity activity;

    public static void init(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
