/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings and its Builder.
 * The stand-in never throttles fetches, so the settings carry nothing.
 */
package com.google.firebase.remoteconfig;

/**
 * Settings for {@link FirebaseRemoteConfig}; made only through {@link Builder}.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        /**
         * Ignored: every fetch reads the settings file.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
