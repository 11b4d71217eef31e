// Part of the stand-in for Cloud Firestore (not served on Maven Central): turns app objects into
// stored document values and back. Stored form: HashMap (String keys), ArrayList, Long for whole
// numbers, Double, String, Boolean, null; beans become maps of their getters and public fields.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Converts app values into a stored tree of maps, lists and scalars by reflection, and back again,
 * in place of Firestore's own class mapper. Writes and query filters go through encode. Queries
 * read fields with getPath and check them with same and compare. toObject rebuilds beans through
 * decode and decodeBean.
 */
final class Values {

    private Values() {
    }

    // ---- app object -> stored value ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) {
            throw new IllegalArgumentException("Document data must be a map or an object with properties, not " + data);
        }
        return (Map<String, Object>) encoded;
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // Characters are stored as strings here; Firestore's mapper refuses to serialize a
        // Character and asks for Strings.
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(encode(element));
            }
            return list;
        }
        // Arrays become lists here, while Firestore's mapper refuses to serialize arrays and asks
        // for Lists.
        if (value.getClass().isArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(encode(Array.get(value, i)));
            }
            return list;
        }
        // A Date is kept as a Date, so reading it back gives a Date; Firestore stores it as a
        // timestamp and reads it back as a com.google.firebase.Timestamp.
        if (value instanceof java.util.Date || value instanceof DocumentReference) {
            return value;
        }
        return encodeBean(value);
    }

    private static Map<String, Object> encodeBean(Object bean) {
        HashMap<String, Object> map = new HashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) {
                    method.setAccessible(true);
                    map.put(decapitalize(property), encode(method.invoke(bean)));
                }
            }
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !map.containsKey(field.getName())) {
                    map.put(field.getName(), encode(field.get(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + type.getName(), e);
        }
        return map;
    }

    private static String decapitalize(String name) {
        return name.substring(0, 1).toLowerCase(Locale.US) + name.substring(1);
    }

    // ---- stored value -> what the app reads ----

    /** A fresh copy: maps as HashMap, lists as ArrayList, so callers may change them. */
    @SuppressWarnings("unchecked")
    static <T> T deepCopy(T value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), deepCopy(entry.getValue()));
            }
            return (T) map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<Object>) value) {
                list.add(deepCopy(element));
            }
            return (T) list;
        }
        return value;
    }

    /** The value at a dotted field path ("user1.id"), or null. */
    static Object getPath(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String segment : fieldPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** Sets the value at a dotted field path, making the maps on the way (the map must be a copy). */
    @SuppressWarnings("unchecked")
    static void putPath(Map<String, Object> data, String fieldPath, Object value) {
        String[] segments = fieldPath.split("\\.");
        Map<String, Object> current = data;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = current.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                current.put(segments[i], next);
            }
            current = (Map<String, Object>) next;
        }
        current.put(segments[segments.length - 1], value);
    }

    /** Firestore equality: numbers compare by value (1 == 1.0), everything else by type and value. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return a.equals(b);
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Firestore value order: null, booleans, numbers, strings, others. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof java.util.Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 6;
        if (value instanceof Map) return 7;
        return 5;
    }

    // ---- stored value -> bean (toObject) ----

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        return type.cast(decode(data, type));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return decode(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return deepCopy(value);
        }
        if (type instanceof GenericArrayType) {
            throw new IllegalArgumentException("Arrays are not supported, use Lists instead");
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                if (!(value instanceof Map)) {
                    throw new IllegalArgumentException("Expected a map while deserializing, but got " + value.getClass());
                }
                Map map = newMap(raw);
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), decode(entry.getValue(), arguments[1]));
                }
                return map;
            }
            if (Collection.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) {
                    throw new IllegalArgumentException("Expected a List while deserializing, but got " + value.getClass());
                }
                Collection collection = newCollection(raw);
                for (Object element : (List<Object>) value) {
                    collection.add(decode(element, arguments[0]));
                }
                return collection;
            }
            return decode(value, raw);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return deepCopy(value);
        }
        if (cls == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to String");
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to boolean");
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            if (!(value instanceof Number)) {
                throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + cls.getName());
            }
            Number number = (Number) value;
            if (cls == int.class || cls == Integer.class) return number.intValue();
            if (cls == long.class || cls == Long.class) return number.longValue();
            if (cls == double.class || cls == Double.class) return number.doubleValue();
            if (cls == float.class || cls == Float.class) return number.floatValue();
            if (cls == short.class || cls == Short.class) return number.shortValue();
            if (cls == byte.class || cls == Byte.class) return number.byteValue();
            return number;
        }
        if (cls.isEnum()) {
            return Enum.valueOf((Class<Enum>) cls, value.toString());
        }
        if (Map.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls)) {
            Object copy = deepCopy(value);
            if (!cls.isInstance(copy)) {
                throw new IllegalArgumentException("Cannot deserialize " + value.getClass() + " to " + cls.getName());
            }
            return copy;
        }
        if (cls.isInstance(value)) {
            return value;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Can't convert object of type " + value.getClass().getName() + " to type " + cls.getName());
        }
        return decodeBean((Map<String, Object>) value, cls);
    }

    private static Object decodeBean(Map<String, Object> data, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String property = entry.getKey();
                Method setter = findSetter(cls, property);
                if (setter != null) {
                    Object converted = decode(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.setAccessible(true);
                        setter.invoke(bean, converted);
                    }
                    continue;
                }
                Field field = findField(cls, property);
                if (field != null) {
                    Object converted = decode(entry.getValue(), field.getGenericType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, converted);
                    }
                }
                // properties the class does not have are skipped, as Firestore does
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + cls.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize object of class " + cls.getName(), e);
        }
    }

    private static Method findSetter(Class<?> cls, String property) {
        String wanted = "set" + property;
        Method caseInsensitive = null;
        for (Method method : cls.getMethods()) {
            if (method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())) {
                if (method.getName().equals("set" + property.substring(0, 1).toUpperCase(Locale.US) + property.substring(1))) {
                    return method;
                }
                if (method.getName().equalsIgnoreCase(wanted)) {
                    caseInsensitive = method;
                }
            }
        }
        return caseInsensitive;
    }

    private static Field findField(Class<?> cls, String property) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (field.getName().equals(property) && !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    return field;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    private static Map newMap(Class<?> raw) {
        if (!raw.isInterface() && !java.lang.reflect.Modifier.isAbstract(raw.getModifiers())) {
            try {
                return (Map) raw.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
                // falls back to HashMap
            }
        }
        return new HashMap();
    }

    @SuppressWarnings("rawtypes")
    private static Collection newCollection(Class<?> raw) {
        if (!raw.isInterface() && !java.lang.reflect.Modifier.isAbstract(raw.getModifiers())) {
            try {
                return (Collection) raw.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
                // falls back to ArrayList
            }
        }
        return new ArrayList();
    }
}
