/*
 * Robolectric tests for the static bridge functions: permissions, clipboard, image copy and crop,
 * device info, location and share links. Each test checks what the function does and the script
 * text it sends back through Cocos2dxJavascriptJavaBridge. Each test starts from a fresh activity
 * via startApp, which clears the bridge statics and the recorded scripts, so getScripts shows only
 * that test's output. Work posted to the main looper is flushed with idle, and work done on other
 * threads is waited for with await. Pictures go into a per-test temporary directory and are
 * measured by decoding only their bounds.
 */
package com.obdaren.nativeutil;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.event;
import static testsupport.TestSupport.eventCount;
import static testsupport.TestSupport.grant;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.startApp;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * The activity started in setUp; startApp returns its controller and get() yields the running
     * instance.
     */
    private BaseEntryActivity activity;
    /**
     * A new temporary directory for each test holds the generated pictures and copy targets;
     * nothing here deletes it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // startApp resets the statics before building the activity, so every test begins as in a
        // new process with an empty script list.
        activity = startApp(new Intent(Intent.ACTION_MAIN)).get();
        dir = Files.createTempDirectory("bridge").toFile();
    }

    /**
     * Builds a VIEW intent carrying the URI, the way a tapped share link arrives.
     */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a JPEG at quality 90 and returns its
     * path, giving the crop tests a decodable picture with known dimensions.
     */
    private String picture(String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
     * outHeight without allocating the pixels.
     */
    private static int[] size(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[] {opts.outWidth, opts.outHeight};
    }

    @Test
    public void startGivesTheRunningActivity() {
        // assertSame demands this very instance from both getters, not merely an equal one.
        assertSame(activity, BaseEntryActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
    }

    @Test
    public void shareLinkQueryAtStartAndOnNewIntentUntilCleared() throws Exception {
        // The query of a VIEW link seen at start is stored as a JSON object of its parameters,
        // each value kept as a string.
        ActivityController<BaseEntryActivity> app = startApp(link("com.obnezo.petsislands://addfriend?uid=42&name=Bob"));
        JSONObject query = new JSONObject(ShareWakeUpHandler.getShareUrlQuery());
        assertEquals("42", query.getString("uid"));
        assertEquals("Bob", query.getString("name"));

        // A plain MAIN intent leaves the stored query as it was, while a new link replaces it
        // whole: uid=7 alone drops the earlier name key.
        app.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(query.toString(), ShareWakeUpHandler.getShareUrlQuery());
        app.newIntent(link("com.obnezo.petsislands://addfriend?uid=7"));
        assertEquals("{\"uid\":\"7\"}", ShareWakeUpHandler.getShareUrlQuery());
        // Once cleared, the getter returns null rather than an empty object.
        ShareWakeUpHandler.clearShareUrlQuery();
        assertNull(ShareWakeUpHandler.getShareUrlQuery());
    }

    @Test
    public void checkPermissionTellsGrantedFromNot() {
        // RECORD_AUDIO starts ungranted in a fresh app; grant changes the shadow application's
        // state, which apply reads back.
        assertFalse(CheckPermissionFunction.apply(Manifest.permission.RECORD_AUDIO));
        grant(Manifest.permission.RECORD_AUDIO);
        assertTrue(CheckPermissionFunction.apply(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void clipBoardHoldsTheText() {
        // idle runs any work the call posted to the main looper before the clipboard is read.
        ClipBoardFunction.apply("hi there");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void copyImageWritesTheAssetAsPngButNeverOverwrites() throws Exception {
        File dest = new File(dir, "copy.png");
        // The source is an asset name. The result is checked as PNG by bytes 1 to 3 of the file
        // signature and as 64x64 by a bounds-only decode.
        CopyImageFunction.copyImage("placeholder.png", dest.getPath());
        byte[] png = Files.readAllBytes(dest.toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertArrayEquals(new int[] {64, 64}, size(dest.getPath()));

        // An existing destination keeps its three bytes untouched even though they are not a
        // picture.
        File existing = new File(dir, "existing.png");
        Files.write(existing.toPath(), new byte[] {1, 2, 3});
        CopyImageFunction.copyImage("placeholder.png", existing.getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(existing.toPath()));

        // A missing asset leaves no file behind and throws nothing out of copyImage.
        File none = new File(dir, "none.png");
        CopyImageFunction.copyImage("missing.png", none.getPath());
        assertFalse(none.exists());
    }

    @Test
    public void copyImageToPathCopiesAndTellsTheScript() throws Exception {
        // A 40x30 JPEG is copied into new/folder, which does not exist yet, so the copy has to
        // create the parent directories.
        String src = picture("src.jpg", 40, 30);
        File des = new File(dir, "new/folder/des.jpg");
        CopyImageFunction.copyImageToPath(src, des.getPath());
        idle();
        // The copy must be byte-equal, not re-encoded, and exactly one script must report success
        // with the destination path.
        assertArrayEquals(Files.readAllBytes(new File(src).toPath()), Files.readAllBytes(des.toPath()));
        assertEquals(Collections.singletonList("app.native.callbacks.onCropImageResult(true, \"" + des.getPath() + "\")"),
                Cocos2dxJavascriptJavaBridge.getScripts());
    }

    @Test
    public void copyImageToPathOfAMissingFileDoesNothing() {
        File des = new File(dir, "des.jpg");
        // A missing source yields no file and no script at all, not even a false result.
        CopyImageFunction.copyImageToPath(new File(dir, "missing.jpg").getPath(), des.getPath());
        idle();
        assertFalse(des.exists());
        assertTrue(Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());
    }

    @Test
    public void cropShrinksThePictureInPlaceAndTellsTheScript() throws Exception {
        // Cropping finishes off the main thread, so await idles until its script arrives.
        // 2400x1800 must end at 600x450, which is each side divided by 4 with the 4:3 ratio kept.
        String path = picture("photo.jpg", 2400, 1800);
        CropImageFunction.apply(path);
        await(() -> !Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());
        assertArrayEquals(new int[] {600, 450}, size(path));
        assertEquals("app.native.callbacks.onCropImageResult(true, \"" + path + "\")",
                Cocos2dxJavascriptJavaBridge.getScripts().get(0));
    }

    @Test
    public void cropShrinksASquarePictureToo() throws Exception {
        // 1200x1200 must end at 600x600, each side halved.
        String path = picture("square.jpg", 1200, 1200);
        CropImageFunction.apply(path);
        await(() -> !Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());
        assertArrayEquals(new int[] {600, 600}, size(path));
    }

    @Test
    public void cropOfAFileThatIsNoPictureKeepsItAndTellsTheScript() throws Exception {
        // Three bytes named .jpg cannot be decoded. The file stays as it was, and the script still
        // hears back, with false.
        File file = new File(dir, "note.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        CropImageFunction.apply(file.getPath());
        await(() -> !Cocos2dxJavascriptJavaBridge.getScripts().isEmpty());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        assertEquals("app.native.callbacks.onCropImageResult(false, \"" + file.getPath() + "\")",
                Cocos2dxJavascriptJavaBridge.getScripts().get(0));
    }

    @Test
    public void deviceInfoHasAllTenKeys() throws Exception {
        // apply returns a JSON string, and each of the ten keys must be present whatever its
        // value.
        JSONObject info = new JSONObject(GetDeviceInfoFunction.apply());
        for (String key : new String[] {"deviceId", "deviceName", "deviceModel", "installInfo", "productInfo",
                "cpuInfo", "ramSize", "simNum", "networkType", "subscriberId"}) {
            assertTrue(key, info.has(key));
        }
        // Only the suffix of deviceModel and that ramSize parses to a positive long are pinned
        // down here.
        assertTrue(info.getString("deviceModel").endsWith("|35|15"));
        assertTrue(Long.parseLong(info.getString("ramSize")) > 0);
    }

    @Test
    public void deviceInfoWithNoActiveNetworkHasAnEmptyNetworkType() throws Exception {
        // With no active network, networkType is the empty string, not missing or null.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("", new JSONObject(GetDeviceInfoFunction.apply()).getString("networkType"));
    }

    @Test
    public void isEnableLocationSendsTheGrantResult() throws Exception {
        // The grant result reaches the script as an IS_ENABLE_LOCATION event, read back through
        // event.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationFunction.isEnableLocation();
        idle();
        JSONObject event = event("IS_ENABLE_LOCATION");
        assertTrue(event.getBoolean("isAllGranted"));
        assertEquals(35, event.getInt("version"));
    }

    @Test
    public void locationInfoSendsTheCoordinates() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationFunction.getLocationInfo();
        idle();
        // A network-provider fix with known coordinates, delivered below through the shadow
        // LocationManager.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(25.033);
        location.setLongitude(121.565);
        // Updates (and their geocoding) belong to the background thread: held there, none reaches the script.
        CountDownLatch held = new CountDownLatch(1);
        activity.getBGThreadHandler().post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
            }
        });
        // simulateLocation hands the fix to the registered listener. Its handling queues behind
        // the parked task, so no event can appear yet.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertNull(event("GET_LOCATION_INFO"));
        // Releasing the latch lets the queued update run; await then keeps idling the main looper
        // until the event is there.
        held.countDown();
        await(() -> eventCount("GET_LOCATION_INFO") > 0);

        JSONObject event = event("GET_LOCATION_INFO");
        // The coordinates arrive as numbers and are compared within 1e-9.
        assertEquals(25.033, event.getDouble("latitude"), 1e-9);
        assertEquals(121.565, event.getDouble("longitude"), 1e-9);
    }

    @Test
    public void eventTextReachesTheScriptUnchanged() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        // The plus sign and the quotes must survive the percent-encoding into the script; event
        // maps '+' to %2B before decoding so that a literal plus is not read as a space.
        params.put("thoroughfare", "Main Street 1+2 \"A\"");
        activity.dispatchEvent("GET_LOCATION_INFO", params);
        idle();
        assertEquals("Main Street 1+2 \"A\"", event("GET_LOCATION_INFO").getString("thoroughfare"));
    }

    @Test
    public void openApplicationPermissionSettingsOpensSettings() {
        LocationFunction.openApplicationPermissionSettings();
        // Only the action is checked, and it is the generic settings screen, not the per-app
        // details page that the permission guide opens.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
