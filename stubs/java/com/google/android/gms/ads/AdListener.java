/*
 * Stand-in for com.google.android.gms.ads.AdListener: the ad events the app overrides, all empty.
 */
package com.google.android.gms.ads;

/**
 * Ad events; the stand-in ads never fire them.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
