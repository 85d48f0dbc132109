// Stand-in for Firebase Realtime Database's local store and event engine: the process's one JSON tree, its writes,
// listeners and transactions. Maps are never changed once stored (a write copies the maps on its path), so a
// snapshot is just a node; every callback is posted to the main looper, never run inside the writing call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

final class Tree {
    /** Firebase's key order: keys that are 32-bit integers first, by number; then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null && !x.equals(y)) return x.compareTo(y);
        if (x != null && y == null) return -1;
        if (x == null && y != null) return 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final Object LOCK = new Object();

    private static Object root;  // null, or a TreeMap (KEYS order) of String/Long/Double/Boolean/TreeMap nodes
    private static final List<Reg> regs = new ArrayList<>();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];
    static String denied;  // tests only: writes at or under this path fail (FirebaseDatabase.denyWrites)

    private static final class Reg {
        final Query query;
        final Object listener;
        final boolean child;
        Object last;  // the view last reported
        volatile boolean active = true;

        Reg(Query query, Object listener, boolean child) {
            this.query = query;
            this.listener = listener;
            this.child = child;
        }
    }

    private Tree() {
    }

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /** Null-checks and validates a relative path; answers it without empty segments. */
    static String clean(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        StringBuilder out = new StringBuilder();
        for (String s : split(path)) {
            if (s.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.append(out.length() == 0 ? "" : "/").append(s);
        }
        return out.toString();
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    static String join(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() ? a : a + "/" + b;
    }

    static Object get(Object node, String path) {
        for (String s : split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** A copy of node with value at segs[i..]; maps left empty vanish. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> m = node instanceof SortedMap ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object child = put(m.get(segs[i]), segs, i + 1, value);
        if (child == null) m.remove(segs[i]);
        else m.put(segs[i], child);
        return m.isEmpty() ? null : m;
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** 20 characters: 8 of time, 12 random (counted up within one millisecond), so keys sort in push order. */
    static synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (i > 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastPushRandom.length; i++) lastPushRandom[i] = RANDOM.nextInt(64);
        }
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void post(Reg g, Runnable r) {
        post(() -> {
            if (g.active) r.run();
        });
    }

    /** Writes each value (any mappable object) at base/key, then tells the listeners. */
    static Task<Void> write(String base, Map<String, Object> values) {
        if (denied != null && (base + "/").startsWith(denied + "/")) {
            final TaskCompletionSource<Void> refused = new TaskCompletionSource<>();
            post(() -> refused.setException(new DatabaseException("Firebase Database error: Permission denied")));
            return refused.getTask();
        }
        List<String> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            paths.add(join(base, e.getKey()));
            nodes.add(Mapper.toTree(e.getValue()));
        }
        synchronized (LOCK) {
            Object old = root;
            for (int i = 0; i < paths.size(); i++) root = put(root, split(paths.get(i)), 0, nodes.get(i));
            changed(old);
        }
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // The task succeeds on the next main-looper turn, with no server acknowledgement to wait
        // for as the real database has.
        post(() -> done.setResult(null));
        return done.getTask();
    }

    static void transact(DatabaseReference ref, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        DataSnapshot result;
        synchronized (LOCK) {
            MutableData data = new MutableData(new Object[]{get(root, ref.path)}, "");
            try {
                Transaction.Result r = handler.doTransaction(data);
                if (r != null) {
                    Object old = root;
                    root = put(root, split(ref.path), 0, r.data);
                    changed(old);
                    committed = true;
                }
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
            result = error == null ? new DataSnapshot(ref, get(root, ref.path)) : null;
        }
        final DatabaseError e = error;
        final boolean c = committed;
        post(() -> handler.onComplete(e, c, result));
    }

    static void listen(Query query, Object listener, boolean child, boolean once) {
        synchronized (LOCK) {
            Reg g = new Reg(query, listener, child);
            report(g, query.view(root));
            if (!once) regs.add(g);
        }
    }

    static void unlisten(Query query, Object listener, boolean child) {
        synchronized (LOCK) {
            for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
                Reg g = it.next();
                if (g.listener == listener && g.child == child && g.query.path.equals(query.path)) {
                    g.active = false;
                    it.remove();
                }
            }
        }
    }

    static void reset() {
        synchronized (LOCK) {
            root = null;
            denied = null;
            for (Reg g : regs) g.active = false;
            regs.clear();
        }
    }

    /** After a write: child listeners first, then value listeners, for each location the write touched. */
    private static void changed(Object oldRoot) {
        for (int pass = 0; pass < 2; pass++) {
            for (Reg g : new ArrayList<>(regs)) {
                if (g.child != (pass == 0) || get(oldRoot, g.query.path) == get(root, g.query.path)) continue;
                Object view = g.query.view(root);
                if (!Objects.equals(view, g.last)) report(g, view);
            }
        }
    }

    /** Posts what changed between the listener's last view and this one. */
    private static void report(final Reg g, final Object view) {
        final DatabaseReference ref = g.query.getRef();
        Object before = g.last;
        g.last = view;
        if (!g.child) {
            final ValueEventListener l = (ValueEventListener) g.listener;
            post(g, () -> l.onDataChange(new DataSnapshot(ref, view)));
            return;
        }
        final ChildEventListener l = (ChildEventListener) g.listener;
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> now = view instanceof Map ? (Map<?, ?>) view : Collections.emptyMap();
        List<String> seen = new ArrayList<>();  // the listener's order as the posted events leave it
        for (Map.Entry<?, ?> e : old.entrySet()) {
            final String key = (String) e.getKey();
            final DataSnapshot gone = new DataSnapshot(ref.child(key), e.getValue());
            if (now.containsKey(key)) seen.add(key);
            else post(g, () -> l.onChildRemoved(gone));
        }
        String prev = null;
        int i = 0;
        // Per child, changed is posted before moved, and additions, changes and moves are
        // interleaved child by child; the real SDK posts all removals, then additions, then moves,
        // then changes.
        for (Map.Entry<?, ?> e : now.entrySet()) {
            final String key = (String) e.getKey(), after = prev;
            final DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            if (!old.containsKey(key)) {
                post(g, () -> l.onChildAdded(s, after));
                seen.add(i, key);
            } else {
                if (!old.get(key).equals(e.getValue())) post(g, () -> l.onChildChanged(s, after));
                if (!seen.get(i).equals(key)) {
                    post(g, () -> l.onChildMoved(s, after));
                    seen.remove(key);
                    seen.add(i, key);
                }
            }
            prev = key;
            i++;
        }
    }
}
