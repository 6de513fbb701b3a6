/*
 * Stand-in for com.downloader.Progress: bytes received so far.
 */
package com.downloader;

/**
 * totalBytes is -1 when the server does not say the length.
 */
public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
