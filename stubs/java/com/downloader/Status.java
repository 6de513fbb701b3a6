/*
 * Stand-in for com.downloader.Status: the state of a download id.
 */
package com.downloader;

/**
 * RUNNING from start until the end, then COMPLETED or FAILED; CANCELLED once cancelled; UNKNOWN
 * for an id that was never started.
 */
public enum Status {
    RUNNING,
    COMPLETED,
    FAILED,
    CANCELLED,
    UNKNOWN
}
