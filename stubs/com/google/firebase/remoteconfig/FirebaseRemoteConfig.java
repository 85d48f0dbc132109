// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: its console can't be had, so the
// values are those of the classpath resource /remote_config.properties (stubs/remote_config.properties);
// a key it lacks answers the defaults, false and "". publish(values) stands for publishing in the console.
package com.google.firebase.remoteconfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static FirebaseRemoteConfig instance;
    private final Properties values = new Properties();

    private FirebaseRemoteConfig() {
        // Values apply from the first getInstance; the real client needs fetch and activate first.
        InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.properties");
        if (in == null) return;
        try {
            try {
                values.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            values.clear();
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Stand-in only, for tests: publishes these values in the console, in place of the file's. */
    public static synchronized void publish(Map<String, String> published) {
        getInstance().values.clear();
        getInstance().values.putAll(published);
    }

    public boolean getBoolean(String key) {
        return TRUE_VALUES.contains(getString(key).trim().toLowerCase(Locale.ROOT));
    }

    public String getString(String key) {
        return values.getProperty(key, "");
    }
}
