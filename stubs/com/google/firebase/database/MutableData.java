// Stand-in for Firebase Realtime Database's MutableData: the value a transaction reads and rewrites.
package com.google.firebase.database;

public class MutableData {
    final Object[] holder;  // holder[0]: the transaction's whole value, in tree form
    private final String path;  // where this view sits inside it

    MutableData(Object[] holder, String path) {
        this.holder = holder;
        this.path = path;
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
}
