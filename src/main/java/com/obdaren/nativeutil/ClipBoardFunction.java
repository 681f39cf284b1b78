/*
 * Puts plain text on the system clipboard by posting the work to the entry activity's UI thread,
 * choosing the content-based or the older text clipboard API by platform level.
 */
package com.obdaren.nativeutil;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipBoardFunction {
    @SuppressLint({"NewApi"})
    public static void apply(final String text) {
        BaseEntryActivity act = (BaseEntryActivity) BaseEntryActivity.getContext();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check is strictly greater than HONEYCOMB, so API 11 itself takes the older
                // setText path even though ClipData exists there.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    // Both clipboard classes are fetched under the same clipboard service name,
                    // so only the cast differs between branches.
                    ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("text", text));
                    return;
                }
                android.text.ClipboardManager cm2 = (android.text.ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                cm2.setText(text);
            }
        });
    }
}
