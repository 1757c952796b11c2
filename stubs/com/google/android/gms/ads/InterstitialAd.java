// Stand-in for the mobile ads SDK (not served by the registries): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdLoader adLoader = new AdLoader();
    public InterstitialAd(Context context) {
    }

    // there is no ad server to ask for this unit
    public void setAdUnitId(String adUnitId) {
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
