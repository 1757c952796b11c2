// Stand-in for the mobile ads SDK (not served by the registries): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdLoader adLoader = new AdLoader();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        adLoader.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adLoader.load();
    }

    // nothing ever loads here
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
