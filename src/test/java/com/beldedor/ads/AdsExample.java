/*
 * Runs the ad adapters end to end under Robolectric from a plain main method: JUnitCore runs the
 * nested Run test, prints each failure's trace and exits with 0 or 1. Run loads and shows one
 * AdMob, one AdColony and two AppNext adapters, pumping the main looper so their callbacks arrive,
 * then starts an AuctionServer on the port from the shipped auction URL and asks the first AppNext
 * adapter for an ad check. Nothing is asserted, so the run fails only when something throws.
 */
package com.beldedor.ads;

import android.app.Activity;
import android.os.Looper;

import com.beldedor.ads.adapter.AbstractAdAdapter;
import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.CallAuctionListener;
import com.beldedor.ads.adapter.impl.rewardvideo.AdColonyRewardVideoAdapter;
import com.beldedor.ads.adapter.impl.rewardvideo.AdMobRewardVideoAdapter;
import com.beldedor.ads.adapter.impl.rewardvideo.AppNextRewardVideoAdapter;
import com.beldedor.ads.adapter.model.AffInfo;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.load.LoadCallback;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import auctionserver.AuctionServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the ad library as its caller would: each adapter loaded and shown, then one auction check
 * against the auction stand-in at the address in the shipped settings. Prints every callback.
 */
public class AdsExample {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        // Exit code 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private static void print(String line) {
            System.out.println(line);
        }

        /**
         * Fifty rounds of 10 ms, about half a second; each sleep gives other threads time and each
         * idle runs what they posted to the main looper.
         */
        private static void pump() throws InterruptedException {
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        private static AffInfo affInfo(String name) {
            AffInfo info = new AffInfo(name);
            // One hour, far beyond the length of the run, so isValid right after loading is not
            // affected by expiry.
            info.validDuration = 3600000;
            return info;
        }

        private static void loadAndShow(final AbstractAdAdapter adapter, AffInfo info) throws InterruptedException {
            print("== " + adapter.getType() + " with " + info.getName());
            adapter.setAffInfo(info);
            adapter.setAdListener(new BaseAdListener() {
                public void onAdOpened() { print("  onAdOpened"); }
                public void onAdClicked() { print("  onAdClicked"); }
                public void onAdRewarded() { print("  onAdRewarded"); }
                public void onAdClosed() { print("  onAdClosed"); }
            });
            adapter.load(new LoadCallback() {
                public void onLoaded(String name) {
                    print("  onLoaded " + name);
                    // isValid depends on the load time, which this callback records as soon as the
                    // ad is loaded.
                    adapter.setLoadTime(System.currentTimeMillis());
                }
                public void onError(String name, String message) { print("  onError " + name + ": " + message); }
            });
            // Gives the load time to call back before validity is printed.
            pump();
            print("  isValid: " + adapter.isValid());
            // show runs even after a failed load; whatever listener events follow are printed.
            adapter.show();
            pump();
        }

        @Test
        public void run() throws Exception {
            // AdColony needs an Activity rather than the application context, so a built activity
            // is used, and init gets the same one.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BeldedorAdsSdk.init(activity);

            AffInfo admob = affInfo("admob-rewarded");
            admob.adUnitId = "ca-app-pub-3940256099/5224354917";
            loadAndShow(AdMobRewardVideoAdapter.getInstance(activity), admob);
            AffInfo adcolony = affInfo("adcolony-rewarded");
            adcolony.appId = "app-demo";
            adcolony.zoneIds = "vz-demo";
            adcolony.zoneId = "vz-demo";
            loadAndShow(AdColonyRewardVideoAdapter.newInstance(activity), adcolony);
            AffInfo appnext = affInfo("appnext-rewarded");
            appnext.placementId = "0f8fad5b-d9cb-469f-a165-70867728950e";
            AppNextRewardVideoAdapter appNextAdapter = AppNextRewardVideoAdapter.newInstance(activity);
            loadAndShow(appNextAdapter, appnext);
            // Same adapter type with an unrecognized placement id; its outcome is printed like the
            // others.
            AffInfo unknown = affInfo("appnext-unknown");
            unknown.placementId = "not-a-placement";
            loadAndShow(AppNextRewardVideoAdapter.newInstance(activity), unknown);

            OnlineConfig config = OnlineConfig.getInstance();
            // The port comes from the shipped auction.url, and getPort gives -1 when the URL names
            // none; the map holds the two bids the server knows.
            AuctionServer server = new AuctionServer(new URL(config.auctionUrl).getPort(),
                    Map.of("admob_rv", 2.5, "appnext_rv", 1.75));
            print("== auction check at " + config.auctionUrl);
            // The request id goes into the posted form, so it is generated before the check.
            appNextAdapter.generateRequestId();
            print("  request id " + appNextAdapter.getRequestId());
            // Released by whichever listener method answers.
            final CountDownLatch answered = new CountDownLatch(1);
            appNextAdapter.setAuctionListener(new CallAuctionListener() {
                public void onSuccess(String winner) { print("  CallAuctionListener.onSuccess " + winner); answered.countDown(); }
                public void onFail(String reason) { print("  CallAuctionListener.onFail " + reason); answered.countDown(); }
            });
            appNextAdapter.launchAdCheckEvent("demo-ad");
            // The wait result is ignored: after ten seconds without an answer the run goes on and
            // stops the server.
            answered.await(10, TimeUnit.SECONDS);
            server.stop();
        }
    }
}
