package com.beldedor.ads.tool;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoHelper {
    /**
     * The device's ANDROID_ID; null or empty while the system has none.
     */
    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The app's package name, the same on every device running this app.
     */
    public static String getProductId(Context context) {
        return context.getPackageName();
    }
}
