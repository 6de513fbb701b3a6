/*
 * Stand-in for com.downloader.OnCancelListener.
 */
package com.downloader;

/**
 * Called on cancel; a cancelled stand-in download reports nothing, so never called.
 */
public interface OnCancelListener {

    void onCancel();
}
