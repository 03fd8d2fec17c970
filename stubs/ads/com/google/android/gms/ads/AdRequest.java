// Stand-in for the ad service's request (com.google.android.gms.ads), which no registry here
// serves. It carries nothing: there is no ad network.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
