/*
 * Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served here):
 * only the members that the code calls. The "server" is a JSON file named by the system property
 * firebase.remoteconfig.file: one object whose members are the parameters (a string, number or boolean is the
 * value as text; an object or array is its JSON text). fetch() reads it and returns a real Play services Task:
 * completed at once, successful with the values read, failed when no file is set or it can't be read or parsed.
 * The values take effect with activateFetched(); a missing parameter reads "" / 0, as the defaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** The system property naming the values file. */
    public static final String VALUES_FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads the values file (the cache expiration is not used: every fetch reads the file).
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(VALUES_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return Tasks.forException(new IOException("Remote Config fetch failed: no values file (set -D"
                    + VALUES_FILE_PROPERTY + "=<file.json>)"));
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) {
                    continue;
                }
                values.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            fetched = values;
            return Tasks.forResult(null);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(new IOException("Remote Config fetch failed: " + path + ": " + e, e));
        }
    }

    /**
     * @return true when fetched values were made active
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String v = active.get(key);
        return v == null ? "" : v;
    }

    public synchronized long getLong(String key) {
        String v = active.get(key);
        if (v == null) {
            return 0L;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
