/*
 * Stand-in for com.downloader.Error: why a download failed. (Inside this package the name hides
 * java.lang.Error.)
 */
package com.downloader;

/**
 * The failure's description, e.g. an HTTP status or an exception.
 */
public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
