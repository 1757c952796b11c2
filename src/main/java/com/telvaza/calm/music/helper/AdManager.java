/*
 * Creates one interstitial ad at construction and requests it at once, then requests a new one
 * each time the user closes it. The ad lives in a static field, so constructing another AdManager
 * replaces the ad that getAd returns.
 */
package com.telvaza.calm.music.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the interstitial ad that SoundBoxAdapter shows, and loads the next one once it is closed.
 */
public class AdManager {

    private static InterstitialAd interstitialAd;

    public AdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns null until an AdManager has been constructed.
     */
    public static InterstitialAd getAd() {
        return interstitialAd;
    }
}
