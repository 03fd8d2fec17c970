// Stand-in for the ad service's listener (com.google.android.gms.ads), which no registry here
// serves. Only the callbacks that MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
