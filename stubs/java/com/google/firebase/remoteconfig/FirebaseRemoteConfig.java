/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig. Its values come from the
 * class path resource "remote_config.properties" (stubs/resources) instead of a server.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * One shared instance. Nothing is active until fetchAndActivate has read the settings file.
 */
public class FirebaseRemoteConfig {

    private static final String SETTINGS_FILE = "remote_config.properties";

    private static FirebaseRemoteConfig instance;

    private Properties active = new Properties();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Nothing to apply: there is no server to throttle. Returns a completed task.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the settings file and makes its values active. The task succeeds with true, or fails
     * with the IOException if the file is missing or unreadable. As with any play-services Task,
     * listeners are called on the main thread.
     */
    public Task<Boolean> fetchAndActivate() {
        Properties values = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in == null) {
                throw new IOException("class path resource " + SETTINGS_FILE + " not found");
            }
            values.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        active = values;
        return Tasks.forResult(true);
    }

    /**
     * The active value of key, or "" when there is none.
     */
    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
