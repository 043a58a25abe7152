/*
 * Fetches a JSON ad configuration over HTTP, stores its switches in static fields, and uses them
 * to set up the ad SDK, show or hide a banner, and preload and show interstitial ads. init queues
 * the request, and its success handler calls parseConfig. parseConfig fills the flags and app ID
 * and may create the interstitial. Until a config has parsed, adsEnabled is false, so
 * isInterstitialReady returns false and showInterstitial does nothing.
 */
package com.team.sportshype;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import org.json.JSONObject;

public class AdsManager {
    /**
     * All of this state is static and shared by the whole process, and each successful parse
     * overwrites it, so a later config replaces an earlier one.
     */
    private static boolean adsEnabled = false;
    private static boolean bannerEnabled = false;
    private static boolean interstitialEnabled = false;
    private static String appId = "";
    private static StartAppAd interstitialAd;
    private static RequestQueue queue;

    /* -------------------- CONFIG CALLBACK -------------------- */
    public interface ConfigCallback {
        void onConfigLoaded();
        void onConfigFailed(String error);
    }

    /* -------------------- INIT -------------------- */
    public static void init(Context context, String jsonUrl, Banner bannerView, ConfigCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                jsonUrl,
                null,
                response -> {
                    // When a callback is given, a parse failure hides the banner before reporting
                    // "JSON Parsing Error". With no callback, the result is only logged.
                    boolean parsed = parseConfig(context, response, bannerView);
                    if (callback != null) {
                        if (parsed) {
                            callback.onConfigLoaded();
                        } else {
                            if (bannerView != null) bannerView.setVisibility(View.GONE);
                            callback.onConfigFailed("JSON Parsing Error");
                        }
                    }
                },
                error -> {
                    Log.e("AdsManager", "JSON load error: " + error.getMessage());
                    if (bannerView != null) bannerView.setVisibility(View.GONE);
                    if (callback != null)
                        callback.onConfigFailed(error.getMessage() != null ? error.getMessage() : "Network Error");
                }
        );

        // Every init call shares one request queue, made on the application context.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        queue.add(request);
    }

    /* -------------------- CONFIG PARSER -------------------- */
    private static boolean parseConfig(Context context, JSONObject json, Banner bannerView) {
        try {
            adsEnabled = json.optBoolean("ads_on", false);
            bannerEnabled = json.optBoolean("banner_on", false);
            interstitialEnabled = json.optBoolean("interstitial_on", false);
            appId = json.optString("startapp_app_id", "");

            // Missing keys default to off and empty, so an empty JSON object leaves ads off and
            // still counts as a successful parse.
            if (adsEnabled && !appId.isEmpty()) {
                StartAppSDK.init(context, appId, false);
                interstitialAd = new StartAppAd(context);
                if (interstitialEnabled) preloadInterstitial();
            }

            if (bannerView != null) {
                // Both switches must be true for the banner to show. For example, ads_on true with
                // banner_on false hides it.
                bannerView.setVisibility(adsEnabled && bannerEnabled ? View.VISIBLE : View.GONE);
            }

            return true;

        } catch (Exception e) {
            Log.e("AdsManager", "Config parse error", e);
            return false;
        }
    }

    /* -------------------- INTERSTITIAL -------------------- */
    private static void preloadInterstitial() {
        if (interstitialAd == null) return;

        interstitialAd.loadAd();
    }

    public static boolean isInterstitialReady() {
        return adsEnabled && interstitialEnabled && interstitialAd != null && interstitialAd.isReady();
    }

    public static void showInterstitial(Activity activity) {
        if (isInterstitialReady()) {
            interstitialAd.showAd();
            // A new load starts after each show, so a later call can find an ad ready again.
            preloadInterstitial();
        }
    }
}
