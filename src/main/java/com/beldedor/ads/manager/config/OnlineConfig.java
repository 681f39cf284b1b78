/*
 * Reads the auction switches and the server address once from an asset properties file into a
 * lazily built singleton, and posts auction requests to that server as URL-encoded forms over
 * HttpURLConnection. getInstance needs a context from BeldedorAdsSdk.init first: before that it
 * returns null, and a later call builds the instance. The public fields are parsed once in the
 * constructor but stay writable, so callers such as the tests can change them afterwards.
 * requestAuction blocks the calling thread for the whole exchange and answers the listener before
 * it returns.
 */
package com.beldedor.ads.manager.config;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.SpiderListener;
import com.beldedor.ads.tool.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * The auction settings shipped with the app in assets/beldedor_ads.properties, and the request to
 * the auction server they name.
 */
public class OnlineConfig {
    /**
     * Resolved by AssetManager.open relative to the app's assets folder.
     */
    private static final String SETTINGS_FILE = "beldedor_ads.properties";
    private static OnlineConfig instance;
    /**
     * Keeps every key of the file, so getAuctionName can read per-network keys that the
     * constructor does not parse.
     */
    private final Properties values = new Properties();
    /**
     * Boolean.parseBoolean yields false for an absent key and for any text other than "true" in
     * any case, so each switch defaults to off.
     */
    public boolean interstitialAuctionOn;
    public boolean rewardVideoAuctionOn;
    public boolean auctionAllowed;
    /**
     * Null when the file has no auction.url key.
     */
    public String auctionUrl;

    /**
     * Null until BeldedorAdsSdk.init has given a context to read the settings with.
     */
    public static synchronized OnlineConfig getInstance() {
        // The context is read on every call, so a call made before init returns null without
        // blocking a later one from building the instance.
        Context context = BeldedorAdsSdk.getContext();
        if (instance == null && context != null) {
            instance = new OnlineConfig(context);
        }
        return instance;
    }

    private OnlineConfig(Context context) {
        // A missing or unreadable asset is logged and leaves values empty, so all three switches
        // become false and auctionUrl null; try-with-resources closes the stream either way.
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            values.load(in);
        } catch (IOException e) {
            LogHelper.error("OnlineConfig cannot read " + SETTINGS_FILE, e);
        }
        interstitialAuctionOn = Boolean.parseBoolean(values.getProperty("interstitial.auction.on"));
        rewardVideoAuctionOn = Boolean.parseBoolean(values.getProperty("rewardvideo.auction.on"));
        auctionAllowed = Boolean.parseBoolean(values.getProperty("auction.allowed"));
        auctionUrl = values.getProperty("auction.url");
    }

    /**
     * The name a network bids under in the auction, or null when it takes no part.
     */
    public String getAuctionName(String network) {
        // For example, network "admob" looks up the key "auction.name.admob".
        return values.getProperty("auction.name." + network);
    }

    /**
     * Posts the params as a form to the auction server; a 200 reply goes to onSuccess, any other
     * reply or a failed connection to onFailed.
     */
    public void requestAuction(Map<String, Object> params, SpiderListener listener) {
        HttpURLConnection connection = null;
        try {
            // Builds the body, e.g. {nm=appnext_rv, aoo=video} becomes "nm=appnext_rv&aoo=video",
            // in the map's iteration order.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // The ampersand goes only between pairs, never before the first.
                if (form.length() > 0) {
                    form.append('&');
                }
                // URLEncoder turns a space into '+', and String.valueOf turns a null value into
                // the text "null".
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(auctionUrl).openConnection();
            // Each timeout is ten seconds; expiry throws SocketTimeoutException, an IOException,
            // so it ends in onFailed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            // Needed before getOutputStream, which otherwise refuses to give a body stream.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The output stream is closed before the response code is read, which finishes sending
            // the form.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Blocks until the status line arrives.
            int code = connection.getResponseCode();
            // Non-200 replies are read from the error stream, which can be null when there is no
            // body; read then gives "".
            String reply = read(code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            LogHelper.debug("OnlineConfig requestAuction " + code + ": " + reply);
            if (code == HttpURLConnection.HTTP_OK) {
                listener.onSuccess(reply);
            } else {
                // For example, a 500 reply with body "no bids" becomes onFailed("no bids").
                listener.onFailed(reply);
            }
        } catch (IOException e) {
            LogHelper.error("OnlineConfig requestAuction failed", e);
            // The listener gets the exception's toString, its class name followed by its message.
            listener.onFailed(e.toString());
        } finally {
            if (connection != null) {
                // Runs after both success and failure so the connection is released.
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // Covers getErrorStream returning null.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // With a non-empty buffer, read returns at least one byte or -1 at end of stream, so
            // the loop stops exactly at the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The collected bytes are decoded as UTF-8.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
