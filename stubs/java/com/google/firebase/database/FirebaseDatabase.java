// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase (members the code calls):
// one in-process JSON tree per process, with value listeners.
// Contract kept: a listener fires once after it is added with the node's current value (null when absent), then
// on every write that touches its path, until removed. Delivery is always posted to the main thread, in order,
// never inside addValueEventListener or setValue; a listener removed before delivery gets nothing.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /**
     * The whole database is this in-memory object in this stub, so data is lost with the process
     * and never shared with other clients, unlike Firebase, which syncs with its server.
     */
    private final JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Only the slashes in the path are tidied here, with no check on the keys, whereas Firebase
     * rejects a path holding '.', '#', '$', '[' or ']' with a DatabaseException.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.normalize(path));
    }

    // ---- tree, used by DatabaseReference ----

    synchronized JsonElement read(String path) {
        JsonElement node = root;
        for (String key : split(path)) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(key);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    synchronized void write(String path, JsonElement value) {
        String[] keys = split(path);
        if (keys.length == 0) {
            for (String key : new ArrayList<>(root.keySet())) {
                root.remove(key);
            }
            if (value instanceof JsonObject) {
                for (String key : ((JsonObject) value).keySet()) {
                    root.add(key, ((JsonObject) value).get(key).deepCopy());
                }
            }
        } else {
            JsonObject parent = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement child = parent.get(keys[i]);
                if (!(child instanceof JsonObject)) {
                    if (value == null || value instanceof JsonNull) {
                        notifyWrite(path);
                        return; // nothing to remove
                    }
                    child = new JsonObject();
                    parent.add(keys[i], child);
                }
                parent = (JsonObject) child;
            }
            String last = keys[keys.length - 1];
            if (value == null || value instanceof JsonNull) {
                parent.remove(last);
            } else {
                parent.add(last, value.deepCopy());
            }
        }
        notifyWrite(path);
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        post(r, read(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) {
                registrations.remove(i);
            }
        }
    }

    private void notifyWrite(String path) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (related(r.path, path)) {
                post(r, read(r.path));
            }
        }
    }

    private void post(final Registration r, final JsonElement value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registrations.contains(r)) {
                        return;
                    }
                }
                r.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static boolean related(String a, String b) {
        return a.equals(b) || a.isEmpty() || b.isEmpty() || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
