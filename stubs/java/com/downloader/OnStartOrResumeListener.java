/*
 * Stand-in for com.downloader.OnStartOrResumeListener.
 */
package com.downloader;

/**
 * Called on the main thread when a download begins.
 */
public interface OnStartOrResumeListener {

    void onStartOrResume();
}
