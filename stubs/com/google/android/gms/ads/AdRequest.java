// Stand-in for the ad SDK's AdRequest (ad services are not rebuilt): a request that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
