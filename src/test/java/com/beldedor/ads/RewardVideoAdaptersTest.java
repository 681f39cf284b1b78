/*
 * Drives the AdMob, AdColony and AppNext reward video adapters under Robolectric through load,
 * validity, show and destroy, recording every LoadCallback and BaseAdListener call as a string in
 * one list so each test can compare exact sequences and error texts. load clears the list, waits
 * for the first event and removes it, so a later show sees only listener events. Further tests
 * cover a replaced RewardedVideoAd that throws, AdColony's need for an Activity and a configured
 * zone, expiry after validDuration, and loads with no or incomplete AffInfo.
 */
package com.beldedor.ads;

import android.app.Activity;

import com.beldedor.ads.adapter.BaseAdListener;
import com.beldedor.ads.adapter.impl.rewardvideo.AdColonyRewardVideoAdapter;
import com.beldedor.ads.adapter.impl.rewardvideo.AdMobRewardVideoAdapter;
import com.beldedor.ads.adapter.impl.rewardvideo.AppNextRewardVideoAdapter;
import com.beldedor.ads.adapter.model.AffInfo;
import com.beldedor.ads.manager.load.LoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.app;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdaptersTest {
    /**
     * Thread-safe, so await can poll it while callbacks add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onLoaded(String name) {
            events.add("loaded " + name);
        }

        @Override
        public void onError(String name, String message) {
            events.add("error " + name + ": " + message);
        }
    };
    private final BaseAdListener adListener = new BaseAdListener() {
        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdRewarded() {
            events.add("rewarded");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() {
        BeldedorAdsSdk.init(app());
    }

    private AffInfo affInfo(String name) {
        AffInfo info = new AffInfo(name);
        // One minute; the AppNext test moves the load time 61 seconds back to cross it.
        info.validDuration = 60000;
        return info;
    }

    /** Loads and waits for the load's one callback, which it returns. */
    private String load(com.beldedor.ads.adapter.AbstractAdAdapter adapter, AffInfo info) throws Exception {
        // A leftover event from an earlier step would otherwise be taken as this load's answer.
        events.clear();
        adapter.setAffInfo(info);
        adapter.setAdListener(adListener);
        adapter.load(loadCallback);
        await(() -> !events.isEmpty());
        // Removing it leaves the list empty before show.
        return events.remove(0);
    }

    private List<String> show(com.beldedor.ads.adapter.AbstractAdAdapter adapter) {
        adapter.show();
        // Runs the tasks queued on the main looper so the listener events have arrived.
        idle();
        // The live list, which later events can still grow.
        return events;
    }

    @Test
    public void adMobLoadsShowsAndRewards() throws Exception {
        AdMobRewardVideoAdapter adapter = AdMobRewardVideoAdapter.getInstance(app());
        AffInfo bad = affInfo("admob-bad");
        bad.adUnitId = "not-an-ad-unit";
        // An invalid ad unit fails with code 1, and a failed load leaves the adapter not ready.
        assertEquals("error admob-bad: AdmobRewardVideoAdapter failed with code: 1", load(adapter, bad));
        assertFalse(adapter.isReady());

        AffInfo info = affInfo("admob");
        info.adUnitId = "ca-app-pub-1234567890/987654";
        assertEquals("loaded admob", load(adapter, info));
        // isValid needs a load time, which the test sets itself.
        adapter.setLoadTime(System.currentTimeMillis());
        assertTrue(adapter.isValid());
        // A full AdMob show gives opened, rewarded and closed in that order.
        assertEquals(List.of("opened", "rewarded", "closed"), show(adapter));
        // The shown ad is spent, so the adapter is no longer ready.
        assertFalse(adapter.isReady());
        adapter.destroy();
        assertFalse(adapter.hasAdObject());
    }

    @Test
    public void adMobLoadsAgainAfterTheSdkThrows() throws Exception {
        AdMobRewardVideoAdapter adapter = AdMobRewardVideoAdapter.getInstance(app());
        // Reflection swaps the private rewardedVideoAd for one whose loadAd throws; the message
        // reaches onError after "failed with throwable: ".
        Field ad = AdMobRewardVideoAdapter.class.getDeclaredField("rewardedVideoAd");
        ad.setAccessible(true);
        ad.set(adapter, new RewardedVideoAd() {
            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                throw new IllegalStateException("no load");
            }
        });
        AffInfo info = affInfo("admob");
        info.adUnitId = "ca-app-pub-1234567890/987654";
        assertEquals("error admob: AdmobRewardVideoAdapter failed with throwable: no load", load(adapter, info));
        adapter.destroy();
        // The test requires that the load after destroy succeeds.
        assertEquals("loaded admob", load(adapter, info));
    }

    @Test
    public void adColonyNeedsAnActivityAndFillsOnlyConfiguredZones() throws Exception {
        // With the application context, no AdColony adapter is created.
        assertNull(AdColonyRewardVideoAdapter.newInstance(app()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdColonyRewardVideoAdapter adapter = AdColonyRewardVideoAdapter.newInstance(activity);
        AffInfo info = affInfo("adcolony");
        info.appId = "app1";
        // zoneIds lists the configured zones, and zoneId picks one of them.
        info.zoneIds = "vz1,vz2";
        info.zoneId = "vz2";
        assertEquals("loaded adcolony", load(adapter, info));
        assertTrue(adapter.isReady());
        // No rewarded event appears for this AdColony show.
        assertEquals(List.of("opened", "closed"), show(adapter));
        assertFalse(adapter.isReady());

        info.zoneId = "vz9";
        // A zone outside zoneIds fails with nothing after "failed ".
        assertEquals("error adcolony: AdcolonyRewardVideoAdapter failed ", load(adapter, info));
        assertFalse(adapter.isReady());
    }

    @Test
    public void appNextLoadsAValidAdAndReportsErrors() throws Exception {
        AppNextRewardVideoAdapter adapter = AppNextRewardVideoAdapter.newInstance(app());
        AffInfo info = affInfo("appnext");
        info.placementId = "bad";
        assertEquals("error appnext: AppNextRewardVideoAdapter failed with message: Invalid placement id: bad",
                load(adapter, info));

        info.placementId = "0f8fad5b-d9cb-469f-a165-70867728950e";
        assertEquals("loaded appnext", load(adapter, info));
        // 61 seconds ago is past the 60-second validDuration, so the ad is invalid; a fresh load
        // time makes it valid again.
        adapter.setLoadTime(System.currentTimeMillis() - 61000);
        assertFalse(adapter.isValid());
        adapter.setLoadTime(System.currentTimeMillis());
        assertTrue(adapter.isValid());
        assertEquals(List.of("opened", "closed"), show(adapter));
        // A shown ad no longer counts as valid.
        assertFalse(adapter.isValid());
    }

    @Test
    public void missingOrIncompleteAffInfoLoadsNothing() {
        AppNextRewardVideoAdapter adapter = AppNextRewardVideoAdapter.newInstance(app());
        // One load without AffInfo and one with AffInfo but no placementId; after idle neither has
        // called back.
        adapter.load(loadCallback);
        adapter.setAffInfo(affInfo("appnext"));
        adapter.load(loadCallback);
        idle();
        assertTrue(events.isEmpty());
        assertFalse(adapter.isReady());
    }
}
