/*
 * Stand-in for com.google.android.gms.ads.MobileAds: initializing the ad SDK does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ad SDK; nothing to set up.
 */
public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
