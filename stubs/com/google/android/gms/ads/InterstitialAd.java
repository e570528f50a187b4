// Stand-in for the ad service's interstitial: no ad ever loads, so every load fails with
// ERROR_CODE_NO_FILL (3), b() (is loaded) stays false and c() (show) shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports failure at once with code 3, unlike the real InterstitialAd, which loads
     * asynchronously and may succeed.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(3);
        }
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
