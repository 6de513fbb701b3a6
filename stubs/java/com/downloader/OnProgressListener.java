/*
 * Stand-in for com.downloader.OnProgressListener.
 */
package com.downloader;

/**
 * Called on the main thread as bytes arrive.
 */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
