/*
 * Static helpers the Robolectric tests share. startApp clears the bridge statics and recorded
 * scripts before building an activity; idle and await drive the main looper. The permission
 * helpers set shadow state and act as the user on dialogs and system prompts. event and eventCount
 * scan the script list Cocos2dxJavascriptJavaBridge records, idling first so that dispatches still
 * queued on the main looper are counted.
 */
package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import com.obdaren.nativeutil.BaseEntryActivity;
import com.obdaren.nativeutil.LocationFunction;
import com.obdaren.nativeutil.ShareWakeUpHandler;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the Robolectric tests: the main looper, dialogs, permissions, script events. */
public class TestSupport {
    public static void idle() {
        // Runs everything due on the main looper, including work the code under test posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, idling before each check, and fails the test
        // once time runs out.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Starts the app as in a fresh process: the bridge's statics and the engine's scripts are cleared. */
    public static ActivityController<BaseEntryActivity> startApp(Intent intent) throws Exception {
        // Nulls LocationFunction's private statics by reflection so that an earlier test's
        // instance, manager or context does not leak in; a renamed field makes getDeclaredField
        // throw.
        for (String name : new String[] {"instance", "locationManager", "context"}) {
            Field field = LocationFunction.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ShareWakeUpHandler.clearShareUrlQuery();
        Cocos2dxJavascriptJavaBridge.getScripts().clear();
        // setup drives create, start and resume, and idle then flushes what they posted.
        ActivityController<BaseEntryActivity> controller = Robolectric.buildActivity(BaseEntryActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    public static void setRationale(String permission, boolean show) {
        // Sets what shouldShowRequestPermissionRationale returns for this permission, which the
        // flows use to choose between asking again and guiding to Settings.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
    }

    public static Dialog dialog() {
        // The latest dialog is returned even after it was dismissed; null when none has been
        // shown.
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText() {
        // Expects the dialog layout to hold a TextView with the id text.
        return ((TextView) dialog().findViewById(com.obdaren.nativeutil.R.id.text)).getText().toString();
    }

    public static void click(int buttonId) {
        // Idling after the click means the button's effects are done when this returns.
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Answers the system permission prompt as the user would, granting or denying all it asked for. */
    public static String[] answerSystemPrompt(Activity activity, boolean granted) {
        // Takes the pending permission request off the shadow's queue; with no prompt pending,
        // reading .intent throws a NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The grant is set before the result is delivered, so code checking permissions in the
        // result callback already sees it.
        if (granted) {
            grant(permissions);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        return permissions;
    }

    /** The params of the last event the script got, decoded as decodeURIComponent does; null if none. */
    public static JSONObject event(String name) throws Exception {
        // Matches the exact script text that dispatches a custom event with URI-encoded JSON
        // params.
        String prefix = "cc.eventManager.dispatchCustomEvent(\"" + name + "\", JSON.parse(decodeURIComponent(\"";
        idle();
        JSONObject found = null;
        for (String script : Cocos2dxJavascriptJavaBridge.getScripts()) {
            if (script.startsWith(prefix)) {
                // Cuts off the prefix and the closing quote, three parentheses and semicolon,
                // leaving the encoded JSON.
                String encoded = script.substring(prefix.length(), script.length() - "\")));".length());
                // '+' becomes %2B before decoding because URLDecoder reads '+' as a space while
                // decodeURIComponent keeps it; when several scripts match, the last one wins.
                found = new JSONObject(URLDecoder.decode(encoded.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return found;
    }

    public static int eventCount(String name) {
        idle();
        int count = 0;
        for (String script : Cocos2dxJavascriptJavaBridge.getScripts()) {
            // Counts by substring, so every dispatch of the name counts whatever its params look
            // like.
            if (script.contains("dispatchCustomEvent(\"" + name + "\"")) {
                count++;
            }
        }
        return count;
    }
}
