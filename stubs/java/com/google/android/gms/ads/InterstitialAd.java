// Stand-in for Google Mobile Ads' interstitial: each load fails and the failure goes to the ad's listener (at once, or when one is set); never loaded, show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;
    private boolean failurePending;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        failurePending = true;
        report();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        report();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    private void report() {
        if (failurePending && listener != null) {
            failurePending = false;
            AdListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(new LoadAdError()));
        }
    }
}
