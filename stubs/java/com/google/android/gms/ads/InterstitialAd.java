/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd. It never loads: loadAd does nothing,
 * isLoaded stays false, show does nothing and the listener is never called (ConfigAD needs no
 * callback: it only shows an ad on load and stamps the time on open).
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad that never loads.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignored: no ad event ever happens.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Does nothing: no ad loads and no callback follows.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing: there is never an ad to show.
     */
    public void show() {
    }
}
