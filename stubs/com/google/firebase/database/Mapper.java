// Stand-in for Firebase Realtime Database's value mapper: objects (beans by public getters/setters and fields, Maps,
// Lists, Strings, Booleans, numbers) to the tree's form and back.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {
    }

    /** To tree form: String, Boolean, Long, Double (whole numbers as Long), TreeMap; null for nothing. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<?, ?> in;
        if (v instanceof Map) {
            in = (Map<?, ?>) v;
            // The timestamp placeholder becomes this device's clock at write time, where the real
            // database stores the server's time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
        } else if (v instanceof Collection) {
            Map<String, Object> items = new LinkedHashMap<>();
            for (Object item : (Collection<?>) v) items.put(String.valueOf(items.size()), item);
            in = items;
        } else {
            in = properties(v);
        }
        TreeMap<String, Object> out = new TreeMap<>(Tree.KEYS);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) out.put(String.valueOf(e.getKey()), child);
        }
        return out.isEmpty() ? null : out;
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = propertyName(m.getName(), m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                if (name != null && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                    out.put(name, m.invoke(bean));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !out.containsKey(f.getName())) {
                    out.put(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** getFooBar/isFooBar/setFooBar -> fooBar (a leading run of capitals goes lower case); null if not an accessor. */
    private static String propertyName(String method, boolean allowIs) {
        String rest;
        if ((method.startsWith("get") || method.startsWith("set")) && method.length() > 3) rest = method.substring(3);
        else if (allowIs && method.startsWith("is") && method.length() > 2) rest = method.substring(2);
        else return null;
        char[] c = rest.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    /** What getValue() answers: String, Long, Double, Boolean, Map, or a List for keys 0..n. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = Tree.asInt((String) k);
            max = i == null || i < 0 ? Integer.MAX_VALUE : Math.max(max, i);
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T to(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (c == Object.class) return toPlain(node);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw fail(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(node instanceof Number)) throw fail(node, c);
            Number n = (Number) node;
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            throw fail(node, c);
        }
        if (Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c)) {
            if (!(node instanceof Map)) throw fail(node, c);
            Map<?, ?> m = (Map<?, ?>) node;
            if (Collection.class.isAssignableFrom(c)) {
                List<Object> list = new ArrayList<>();
                for (Object child : m.values()) list.add(convert(child, args[0]));
                return list;
            }
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) map.put((String) e.getKey(), convert(e.getValue(), args[args.length - 1]));
            return map;
        }
        if (!(node instanceof Map)) throw fail(node, c);
        return bean((Map<?, ?>) node, c);
    }

    private static Object bean(Map<?, ?> node, Class<?> c) {
        try {
            Constructor<?> ctor;
            try {
                ctor = c.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
            }
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : c.getMethods()) {
                String name = propertyName(m.getName(), false);
                if (name != null && m.getName().startsWith("set") && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(name, m);
                }
            }
            for (Map.Entry<?, ?> e : node.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setters.get(key);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field;
                try {
                    field = c.getField(key);
                } catch (NoSuchFieldException unknownKey) {
                    continue;  // keys the class has no place for are ignored
                }
                if (!Modifier.isStatic(field.getModifiers())) field.set(bean, convert(e.getValue(), field.getGenericType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + c.getName(), e);
        }
    }

    private static DatabaseException fail(Object node, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getSimpleName());
    }
}
