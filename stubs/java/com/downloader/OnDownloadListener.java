/*
 * Stand-in for com.downloader.OnDownloadListener.
 */
package com.downloader;

/**
 * A download's end, called on the main thread: complete, or failed with the error.
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
