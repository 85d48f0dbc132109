// Stand-in for Firebase Realtime Database's FirebaseDatabase: the entry point to the process's one in-memory tree.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Stand-in only, for tests: writes at or under path fail with permission denied, as the rules
     * or a lost connection would make them; null lets every write through again.
     */
    public static void denyWrites(String path) {
        Tree.denied = path;
    }

    /** Stand-in only, for tests: empties the tree and drops every listener. */
    public static void reset() {
        Tree.reset();
    }
}
