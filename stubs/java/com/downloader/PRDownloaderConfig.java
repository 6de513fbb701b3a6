/*
 * Stand-in for com.downloader.PRDownloaderConfig and its Builder. The stand-in keeps its states
 * in memory only, so the database setting is ignored.
 */
package com.downloader;

/**
 * Settings given to {@link PRDownloader#initialize}; made only through {@link Builder}.
 */
public class PRDownloaderConfig {

    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Ignored.
         */
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
