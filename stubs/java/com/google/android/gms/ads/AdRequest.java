/*
 * Stand-in for com.google.android.gms.ads.AdRequest and its Builder. Carries nothing.
 */
package com.google.android.gms.ads;

/**
 * An empty ad request, made only through {@link Builder}.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
