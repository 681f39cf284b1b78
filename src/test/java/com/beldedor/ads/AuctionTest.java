/*
 * Checks the AppNext adapter's auction check against an AuctionServer on a free local port: the
 * form it posts, how a winner or a failure reaches CallAuctionListener, that nothing is sent while
 * the reward video auction is off or not allowed, and that request ids are fresh MD5 hex strings.
 * Each test sets the singleton OnlineConfig's public fields, and results go into a
 * CopyOnWriteArrayList so the test thread can poll it while callbacks add to it.
 */
package com.beldedor.ads;

import android.provider.Settings;

import com.beldedor.ads.adapter.CallAuctionListener;
import com.beldedor.ads.adapter.impl.rewardvideo.AppNextRewardVideoAdapter;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.tool.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import auctionserver.AuctionServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.app;
import static testsupport.TestSupport.await;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private AuctionServer server;
    private OnlineConfig config;
    private AppNextRewardVideoAdapter adapter;

    @Before
    public void setUp() {
        BeldedorAdsSdk.init(app());
        // A fixed ANDROID_ID makes the posted fn field predictable.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The singleton lives across tests, so its switches are reset to on here before each one.
        config = OnlineConfig.getInstance();
        config.rewardVideoAuctionOn = true;
        config.auctionAllowed = true;
        adapter = AppNextRewardVideoAdapter.newInstance(app());
        adapter.setAuctionListener(new CallAuctionListener() {
            @Override
            public void onSuccess(String winner) {
                results.add("won by " + winner);
            }

            @Override
            public void onFail(String reason) {
                results.add("failed: " + reason);
            }
        });
        // Generated before any check, since the id is part of the posted form.
        adapter.generateRequestId();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(Map<String, Double> bids) throws Exception {
        // Port 0 lets the system pick a free port; the config is pointed at that server.
        server = new AuctionServer(0, bids);
        config.auctionUrl = server.url();
    }

    @Test
    public void auctionSendsTheRequestAndHandsOnTheWinner() throws Exception {
        startServer(Map.of("admob_rv", 2.5, "appnext_rv", 1.0));
        adapter.launchAdCheckEvent("video");
        await(() -> !results.isEmpty());
        assertEquals(List.of("won by admob_rv"), results);
        // The first request the server recorded, as decoded form fields.
        Map<String, String> form = server.requests().get(0);
        assertEquals("appnext_rv", form.get("nm"));
        assertEquals("4", form.get("at"));
        assertEquals("video", form.get("aoo"));
        // fn joins the ANDROID_ID, the request id and the app's package name with underscores.
        assertEquals("a1b2c3_" + adapter.getRequestId() + "_com.obnezo.petsislands", form.get("fn"));
    }

    @Test
    public void failedAuctionGoesToOnFail() throws Exception {
        // With no bids the server's reply "no bids" arrives at onFail.
        startServer(Map.of());
        adapter.launchAdCheckEvent("video");
        await(() -> !results.isEmpty());
        assertEquals(List.of("failed: no bids"), results);
    }

    @Test
    public void noRequestWhenAuctionIsOffOrNotAllowed() throws Exception {
        startServer(Map.of("admob_rv", 2.5));
        config.rewardVideoAuctionOn = false;
        adapter.launchAdCheckEvent("video");
        // No callback will come, so a fixed pause replaces waiting; both checks must then have
        // sent nothing.
        Thread.sleep(500);
        config.rewardVideoAuctionOn = true;
        config.auctionAllowed = false;
        adapter.launchAdCheckEvent("video");
        Thread.sleep(500);
        assertTrue(server.requests().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void requestIdIsAFreshMd5() {
        // The known MD5 of "abc" checks the hashing before the ids are compared.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.getMd5Value("abc"));
        String first = adapter.getRequestId();
        adapter.generateRequestId();
        assertTrue(adapter.getRequestId().matches("[0-9a-f]{32}"));
        // The new id differs from the one made in setUp.
        assertNotEquals(first, adapter.getRequestId());
    }
}
