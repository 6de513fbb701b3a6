/*
 * Stand-in for com.downloader.OnPauseListener.
 */
package com.downloader;

/**
 * Called on pause; the stand-in never pauses, so never called.
 */
public interface OnPauseListener {

    void onPause();
}
