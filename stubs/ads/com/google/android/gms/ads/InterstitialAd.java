// Stand-in for the ad service's interstitial ad (com.google.android.gms.ads), which no registry
// here serves. There is no ad network: loadAd reports a loaded, blank ad, and show() reports it
// closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the real loadAd throws IllegalStateException when no ID is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) adListener.onAdLoaded();
    }

    public void show() {
        if (adListener != null) adListener.onAdClosed();
    }
}
