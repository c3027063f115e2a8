// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseReference (members the code calls):
// a path into the in-process tree of FirebaseDatabase. Objects are stored by their property names (through Gson).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DatabaseReference {
    private static final Gson GSON = new Gson();
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    static String normalize(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(key);
        }
        return sb.toString();
    }

    public DatabaseReference child(String pathString) {
        String sub = normalize(pathString);
        if (sub.isEmpty()) {
            throw new IllegalArgumentException("child path must not be empty");
        }
        return new DatabaseReference(database, path.isEmpty() ? sub : path + "/" + sub);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /**
     * Replaces the node with the value (null removes it). The write is applied at once; the task succeeds.
     */
    public Task<Void> setValue(Object value) {
        JsonElement tree = value == null ? null : GSON.toJsonTree(value);
        database.write(path, tree);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
