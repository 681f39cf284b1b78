/*
 * Command-line runner that boots the activity under Robolectric through JUnitCore, from a share
 * link if one is given as the first argument. It then prints the activity, the stored share query,
 * the device info and the scripts sent to the engine.
 */
package com.obdaren.nativeutil;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as the launcher would (with an optional share link), then does
 * what the game's script does at start and prints what it got.
 */
public class StartApp {
    public static void main(String[] args) {
        // The link reaches the test through a system property because JUnitCore creates the test
        // class itself; an empty value means a plain launcher start.
        System.setProperty("start.link", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Boot.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // The exit code is 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        @Test
        public void start() {
            String link = System.getProperty("start.link");
            Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // No statics are reset here as in TestSupport.startApp; each run ends with
            // System.exit, so it has a process of its own.
            Robolectric.buildActivity(BaseEntryActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("activity: " + BaseEntryActivity.getContext());
            System.out.println("share url query: " + ShareWakeUpHandler.getShareUrlQuery());
            System.out.println("device info: " + GetDeviceInfoFunction.apply());
            // The second idle flushes anything the calls above posted before the recorded scripts
            // are printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("scripts sent to the engine: " + Cocos2dxJavascriptJavaBridge.getScripts());
        }
    }
}
