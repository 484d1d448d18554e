// Stand-in for the ad SDK's AdListener (ad services are not rebuilt): no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
