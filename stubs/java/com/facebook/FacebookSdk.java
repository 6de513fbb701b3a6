/*
 * Stand-in for com.facebook.FacebookSdk: initializing the login SDK does nothing.
 */
package com.facebook;

import android.content.Context;

/**
 * Entry point of the login SDK; nothing to set up.
 */
public class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
