// Stand-in for Firebase Realtime Database's DataSnapshot (the database is not served here):
// the value at a path of the in-memory tree when a listener is told; getValue(Class) maps it onto
// the app's classes by their @PropertyName names.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a key and a value copied from the tree. getValue walks that value recursively through
 * convert, which builds maps, lists, enums, numbers or new objects to match the target type.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Null when nothing is stored here; a class without @PropertyName fields gets its fields by name. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType, key);
    }

    static String nameOf(Field field) {
        PropertyName name = field.getAnnotation(PropertyName.class);
        return name != null ? name.value() : field.getName();
    }

    private static Object convert(Object raw, Type type, String where) {
        Class<?> cls = rawClass(type);
        if (raw == null) {
            if (cls == boolean.class) return false;
            if (cls.isPrimitive()) return convert(0L, cls, where);
            return null;
        }
        if (cls == Object.class) return raw;
        if (cls == String.class) {
            if (raw instanceof String) return raw;
        } else if (cls == Boolean.class || cls == boolean.class) {
            if (raw instanceof Boolean) return raw;
        } else if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            if (raw instanceof Number) {
                Number n = (Number) raw;
                if (cls == Long.class || cls == long.class) return n.longValue();
                // Narrows with intValue and no range check, so a Long beyond the int range wraps
                // here, where Firebase throws.
                if (cls == Integer.class || cls == int.class) return n.intValue();
                if (cls == Double.class || cls == double.class) return n.doubleValue();
                if (cls == Float.class || cls == float.class) return n.floatValue();
                if (cls == Short.class || cls == short.class) return n.shortValue();
                if (cls == Byte.class || cls == byte.class) return n.byteValue();
            }
        } else if (cls.isEnum()) {
            if (raw instanceof String) return enumValue(cls, (String) raw);
        } else if (Map.class.isAssignableFrom(cls)) {
            if (raw instanceof Map) {
                Type valueType = typeArgument(type, 1);
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                    map.put((String) e.getKey(), convert(e.getValue(), valueType, where + "/" + e.getKey()));
                }
                return map;
            }
        } else if (List.class.isAssignableFrom(cls)) {
            if (raw instanceof Map) {
                Type valueType = typeArgument(type, 0);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) raw).entrySet()) {
                    list.add(convert(e.getValue(), valueType, where + "/" + e.getKey()));
                }
                return list;
            }
        } else if (raw instanceof Map) {
            return toObject((Map<?, ?>) raw, cls, where);
        }
        throw new IllegalStateException("Failed to convert a value of type " + raw.getClass().getName()
                + " to " + cls.getName() + " at " + where);
    }

    private static Object toObject(Map<?, ?> raw, Class<?> cls, String where) {
        Object object;
        try {
            object = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Class " + cls.getName() + " needs a public no-argument constructor", e);
        }
        // Fills only public fields that are not static, transient or final; unlike Firebase, this
        // stub uses no setters and no getter-backed private fields.
        for (Field field : cls.getFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)) continue;
            String name = nameOf(field);
            if (!raw.containsKey(name)) continue;
            try {
                field.set(object, convert(raw.get(name), field.getGenericType(), where + "/" + name));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> cls, String name) {
        return Enum.valueOf((Class) cls, name);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }
}
