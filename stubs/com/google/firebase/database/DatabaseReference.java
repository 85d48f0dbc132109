// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the process's in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Tree.join(path, Tree.clean(pathString)));
    }

    public DatabaseReference push() {
        return child(Tree.pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return Tree.write(path, Collections.singletonMap("", value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(Tree.clean(e.getKey()), e.getValue());
        return Tree.write(path, values);
    }

    /**
     * doTransaction runs once, on the caller's thread, under the tree lock; the real database runs
     * it on its own thread, possibly several times.
     */
    public void runTransaction(Transaction.Handler handler) {
        Tree.transact(this, handler);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && path.equals(((DatabaseReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
