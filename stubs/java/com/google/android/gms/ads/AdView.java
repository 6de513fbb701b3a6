/*
 * Stand-in for com.google.android.gms.ads.AdView, the banner view the layouts hold.
 * An empty FrameLayout: no ad is ever requested or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner placeholder, usable in layouts; stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing: no ad loads.
     */
    public void loadAd(AdRequest request) {
    }
}
