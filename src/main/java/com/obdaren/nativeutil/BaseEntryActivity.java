/*
 * Runs the Cocos2d-x game activity, stores the current instance in a static field for getContext,
 * starts a background HandlerThread whose Handler is shared through getBGThreadHandler, and hands
 * both the launch intent and later intents to ShareWakeUpHandler. It also runs runtime permission
 * requests: the permissions not yet granted are found with ActivityCompat, optionally explained
 * first in a custom two-button dialog, and the caller's callback waits in one field until
 * onRequestPermissionsResult answers it. One callback is held at a time, so a second system
 * request made before the answer replaces the first callback.
 */
package com.obdaren.nativeutil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: the bridge functions reach the running instance through
 * getContext, and it asks for permissions on their behalf.
 */
public class BaseEntryActivity extends Cocos2dxActivity {
    /**
     * onRequestPermissionsResult answers only results carrying this code; others go to super
     * alone.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Set in onCreate, so it holds the most recently created instance.
     */
    private static BaseEntryActivity instance;
    /**
     * quitSafely in onDestroy lets messages already due run before the thread stops and drops
     * delayed ones.
     */
    private HandlerThread bgThread;
    private Handler bgThreadHandler;
    /**
     * The callback waiting for the system's answer; null when none is waiting.
     */
    private IRequestPermissionsCallback permissionsCallback;

    public interface IRequestPermissionsCallback {
        void onRequestPermissionResult(boolean isAllGranted, List<String> rejectedPermissions);
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        bgThread = new HandlerThread("BGThread");
        bgThread.start();
        bgThreadHandler = new Handler(bgThread.getLooper());
        LocationFunction.getInstance(this);
        ShareWakeUpHandler.handleWakeUpFromShare(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the launch one.
        setIntent(intent);
        ShareWakeUpHandler.handleWakeUpFromShare(intent);
    }

    @Override
    protected void onDestroy() {
        bgThread.quitSafely();
        super.onDestroy();
    }

    public Handler getBGThreadHandler() {
        return bgThreadHandler;
    }

    /**
     * Keeps input order; an empty array gives an empty list.
     */
    private List<String> missingPermissions(String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Answers at once when everything is granted; otherwise asks the system for the missing
     * permissions and answers from onRequestPermissionsResult.
     */
    public void requestPermission(String[] permissions, IRequestPermissionsCallback callback) {
        List<String> missing = missingPermissions(permissions);
        // When everything is granted, the callback gets (true, empty list) at once, on the calling
        // thread, with no prompt.
        if (missing.isEmpty()) {
            callback.onRequestPermissionResult(true, missing);
            return;
        }
        permissionsCallback = callback;
        // The system shows its prompt asynchronously; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IRequestPermissionsCallback callback = permissionsCallback;
        // Results for other codes, or with no waiting callback, answer nobody.
        if (requestCode != PERMISSION_REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before the call, so a repeated delivery cannot answer twice and the callback may
        // start a new request.
        permissionsCallback = null;
        List<String> rejected = new ArrayList<String>();
        // Lists only the permissions of this request; e.g. asking CAMERA and ACCESS_FINE_LOCATION
        // with only the location denied gives (false, [ACCESS_FINE_LOCATION]).
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                rejected.add(permissions[i]);
            }
        }
        // Empty arrays mean the request was interrupted, which counts as a refusal.
        callback.onRequestPermissionResult(grantResults.length > 0 && rejected.isEmpty(), rejected);
    }

    /**
     * Shows the explanation first; OK goes on to the system request, Cancel answers with the
     * missing permissions rejected.
     */
    public void requestPermissionWithExplaination(final String[] permissions, final String text,
                                                  final IRequestPermissionsCallback callback) {
        // Checked before the dialog, so nothing is shown when all are granted.
        final List<String> missing = missingPermissions(permissions);
        if (missing.isEmpty()) {
            callback.onRequestPermissionResult(true, missing);
            return;
        }
        showDialog(text, R.string.aladin_permission_hint_ok, new Runnable() {
            @Override
            public void run() {
                // requestPermission checks again, so permissions granted while the dialog was open
                // are not asked for.
                requestPermission(permissions, callback);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Cancel rejects the permissions found missing before the dialog opened.
                callback.onRequestPermissionResult(false, missing);
            }
        });
    }

    /**
     * Shows the text with a button that opens this app's details screen in system settings; the
     * other button only closes the dialog.
     */
    public void showGuideToSettingForPermissionAlert(String text) {
        showDialog(text, R.string.aladin_permission_hint_goto_app_setting, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }, null);
    }

    private void showDialog(final String text, final int okText, final Runnable onOk, final Runnable onCancel) {
        // Lets callers on any thread show the dialog; runOnUiThread runs at once when already on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(BaseEntryActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.aladin_diallog);
                // Back and outside touches cannot close it, so the dialog ends only through one of
                // its two buttons.
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.text)).setText(text);
                Button ok = (Button) dialog.findViewById(R.id.btn_1);
                // okText is a string resource id, resolved by setText(int).
                ok.setText(okText);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onOk.run();
                    }
                });
                dialog.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // onCancel may be null, as in showGuideToSettingForPermissionAlert.
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sends the event to the script as a cocos custom event.
     */
    public void dispatchEvent(String eventName, Map<String, Object> params) {
        LocationFunction.callback(eventName, params);
    }
}
