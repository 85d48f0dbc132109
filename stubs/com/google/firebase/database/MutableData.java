// Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and rewrites.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MutableData {
    final Object[] holder;  // holder[0]: the transaction's whole value, in tree form
    private final String path;  // where this view sits inside it

    MutableData(Object[] holder, String path) {
        this.holder = holder;
        this.path = path;
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Object getValue() {
        return Mapper.toPlain(Tree.get(holder[0], path));
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.to(Tree.get(holder[0], path), valueType);
    }

    public void setValue(Object value) {
        holder[0] = Tree.put(holder[0], Tree.split(path), 0, Mapper.toTree(value));
    }

    public MutableData child(String path) {
        return new MutableData(holder, Tree.join(this.path, path));
    }

    public boolean hasChild(String path) {
        return Tree.get(holder[0], Tree.join(this.path, path)) != null;
    }

    public boolean hasChildren() {
        return Tree.get(holder[0], path) instanceof Map;
    }

    public long getChildrenCount() {
        Object node = Tree.get(holder[0], path);
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        Object node = Tree.get(holder[0], path);
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) {
                out.add(child((String) key));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return "MutableData { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
