// Stand-in for the mobile ads SDK (not served by the registries): a banner slot that never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private final AdLoader adLoader = new AdLoader();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        adLoader.load();
    }

    public void setAdListener(AdListener adListener) {
        adLoader.adListener = adListener;
    }
}
