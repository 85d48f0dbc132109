// Stand-in for Firebase Realtime Database's Query: child ordering, equalTo and limits over the in-memory tree, and listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final Object NONE = new Object();  // no range bound

    final String path;
    private String orderChild;  // null: key order
    private Object start = NONE, end = NONE;
    private int limit;
    private boolean last;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderChild = orderChild;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.last = last;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String path) {
        // A second orderBy call replaces the first here; real Firebase throws when orderBy calls
        // are combined.
        Query q = copy();
        q.orderChild = Tree.clean(path);
        return q;
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    private Query limit(int limit, boolean last) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        // A second limit call replaces the first here; real Firebase throws when a limit is
        // already set.
        Query q = copy();
        q.limit = limit;
        q.last = last;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.start = q.end = value;
        return q;
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local here; there is nothing to keep synced.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(this, listener, true);
    }

    /** What this query sees in the given tree: the plain node, or its chosen children in query order. */
    Object view(Object root) {
        Object node = Tree.get(root, path);
        if (orderChild == null && start == NONE && end == NONE && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> c = (Map.Entry<String, Object>) e;
            if ((start == NONE || compare(c, start) >= 0) && (end == NONE || compare(c, end) <= 0)) children.add(c);
        }
        if (orderChild != null) {
            java.util.Collections.sort(children, (a, b) -> {
                int c = Tree.compareValues(sortValue(a), sortValue(b));
                return c != 0 ? c : Tree.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        int from = 0, to = children.size();
        if (limit > 0 && limit < to) {
            if (last) from = to - limit;
            else to = limit;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> c : children.subList(from, to)) out.put(c.getKey(), c.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return Tree.get(child.getValue(), orderChild);
    }

    private int compare(Map.Entry<String, Object> child, Object bound) {
        return Tree.compareValues(sortValue(child), bound);
    }
}
