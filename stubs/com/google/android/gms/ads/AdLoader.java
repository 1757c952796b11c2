// Stand-in for the mobile ads SDK (not served by the registries): there is no ad server, so every
// load ends in onAdFailedToLoad on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader {
    AdListener adListener;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
