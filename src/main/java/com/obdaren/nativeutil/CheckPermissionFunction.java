/*
 * Asks Android whether the app holds a permission. On API 23 and later it uses the context's own
 * permission check; on earlier versions it asks PackageManager about the app's own package name.
 */
package com.obdaren.nativeutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Reports whether the app holds the named permission; only an explicit grant returns true.
 */
public class CheckPermissionFunction {
    @SuppressLint({"NewApi"})
    public static boolean apply(String permissionName) {
        Context ctx = BaseEntryActivity.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("CheckPermissionFunction", "api level >= 23");
            return ctx.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        Log.d("CheckPermissionFunction", "api level < 23");
        // Before API 23, permissions are granted at install time, so this package-level check
        // reflects the manifest.
        PackageManager pm = ctx.getPackageManager();
        return pm.checkPermission(permissionName, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
