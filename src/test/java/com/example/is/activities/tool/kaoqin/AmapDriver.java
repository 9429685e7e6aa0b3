package com.example.is.activities.tool.kaoqin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;

/** Test support: finds the AMap SDK's own listeners inside the app's clients, to hand them a position. */
final class AmapDriver {

    private AmapDriver() {
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void dump(Object root) {
        dump(root, "", 0, new IdentityHashMap<>());
    }

    private static void dump(Object o, String path, int depth, IdentityHashMap<Object, Boolean> seen) {
        if (o == null || depth > 3 || seen.containsKey(o)) {
            return;
        }
        seen.put(o, true);
        Class<?> c = o.getClass();
        if (!c.getName().startsWith("com.amap") && !c.getName().startsWith("com.loc") && !c.getName().startsWith("com.example.is.activities.tool")) {
            return;
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    String name = path + "." + f.getName();
                    if (v != null && (f.getType().getName().contains("Listener") || v instanceof Collection
                            || f.getType().getName().startsWith("com.amap") || f.getType().getName().startsWith("com.loc"))) {
                        System.out.println("[amap] " + name + " : " + f.getType().getName() + " = " + v.getClass().getName()
                                + (v instanceof Collection ? " size " + ((Collection<?>) v).size() : ""));
                    }
                    dump(v, name, depth + 1, seen);
                } catch (Exception | LinkageError e) {
                    // skip
                }
            }
        }
    }
}
