/*
 * Base class for objects that StorageManager saves under their class name. update copies field
 * values from another instance onto this one across the whole class hierarchy. Maps and lists
 * become new collections, and Copyable list entries are copied. store queues a delayed save;
 * storeNow saves and flushes at once.
 */
package com.jalbevio.commons.storage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Storage<T> {
    /**
     * Reads each non-static field from t and writes it onto this. Maps become a new HashMap, which
     * loses any ordering of the source map. Lists become a new ArrayList whose Copyable entries
     * are copied, while other entries are shared. Null values copy as null. An
     * IllegalAccessException stops the rest of this class's fields.
     */
    private void updateFields(Class<?> clazz, T t) {
        Field[] fields = clazz.getDeclaredFields();
        try {
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object object = field.get(t);
                    if (object instanceof Map) {
                        object = new HashMap<Object, Object>((Map<Object, Object>) object);
                    } else if (object instanceof List) {
                        List<Object> list = (List) object;
                        List<Object> newList = new ArrayList<>(list.size());
                        object = newList;
                        for (Object listEntry : list) {
                            if (listEntry instanceof Copyable) {
                                newList.add(((Copyable) listEntry).copy());
                            } else {
                                newList.add(listEntry);
                            }
                        }
                    }
                    field.set(this, object);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void store() {
        StorageManager.getInstance().store(this);
    }

    public void storeNow() {
        StorageManager.getInstance().store(this, true);
    }

    /**
     * The loop stops when it reaches Object, whose superclass is null, so Object's own fields are
     * skipped. t must be of this object's runtime class or a subclass of it, or field.get throws
     * IllegalArgumentException, which is not caught.
     */
    public void update(T t) {
        Class<?> clazz = getClass();
        while (clazz.getSuperclass() != null) {
            updateFields(clazz, t);
            clazz = clazz.getSuperclass();
        }
    }
}
