/*
 * Stand-in for com.facebook.appevents.AppEventsLogger: app events are not logged.
 */
package com.facebook.appevents;

import android.content.Context;

/**
 * Logs nothing.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
