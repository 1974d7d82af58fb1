/*
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): turns beans into the
 * plain values the tree keeps and back. A bean's keys come from its public getters: getmName gives
 * "mName", getEvent_type gives "event_type" (the leading capitals of the rest are lowered).
 * Getters marked @Exclude are skipped. Reading sets each key through the matching setter, or else
 * the field of that name; unknown keys are ignored.
 */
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class BeanMapper {

    private BeanMapper() {
    }

    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toPlain(item));
            }
            return list;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putPlain(map, (String) entry.getKey(), entry.getValue());
            }
        } else {
            // Keys come only from get-prefixed getters; Firebase also reads is-getters for
            // booleans and public fields.
            for (Method getter : value.getClass().getMethods()) {
                if (isProperty(getter, "get", 0)) {
                    putPlain(map, propertyName(getter), invoke(getter, value));
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putPlain(Map<String, Object> map, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) {
            map.put(key, plain);
        }
    }

    static Object fromPlain(Object plain, Type type) {
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (raw.isPrimitive()) {
            return primitive(plain == null ? 0L : plain, raw);
        }
        if (plain == null || raw == Object.class || raw.isInstance(plain) && !(plain instanceof Map)) {
            return plain;
        }
        if (Number.class.isAssignableFrom(raw)) {
            return primitive(plain, raw);
        }
        if (raw == String.class) {
            throw new DatabaseException("Failed to convert a value of type "
                    + plain.getClass().getName() + " to String");
        }
        if (Map.class.isAssignableFrom(raw)) {
            return new HashMap<>((Map<?, ?>) plain);
        }
        return toBean((Map<?, ?>) plain, raw);
    }

    private static Object primitive(Object plain, Class<?> type) {
        if (type == boolean.class) {
            return plain;
        }
        Number number = (Number) plain;
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        // Longs out of int range and fractional doubles are cut down by intValue, where Firebase
        // throws a DatabaseException; for example, 3000000000 becomes -1294967296.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        return number.longValue();
    }

    private static Object toBean(Map<?, ?> values, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                set(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " cannot be read: " + e);
        }
    }

    private static void set(Object bean, String key, Object plain) throws ReflectiveOperationException {
        for (Method setter : bean.getClass().getMethods()) {
            if (isProperty(setter, "set", 1) && propertyName(setter).equals(key)) {
                setter.invoke(bean, fromPlain(plain, setter.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(key) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, fromPlain(plain, field.getGenericType()));
                    return;
                }
            }
        }
    }

    private static boolean isProperty(Method method, String prefix, int parameters) {
        return method.getName().startsWith(prefix) && method.getName().length() > prefix.length()
                && method.getParameterTypes().length == parameters
                && !Modifier.isStatic(method.getModifiers())
                && method.getDeclaringClass() != Object.class
                && !method.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(Method method) {
        String name = method.getName().substring(3);
        int capitals = 0;
        while (capitals < name.length() && Character.isUpperCase(name.charAt(capitals))) {
            capitals++;
        }
        return name.substring(0, capitals).toLowerCase(Locale.US) + name.substring(capitals);
    }

    private static Object invoke(Method getter, Object bean) {
        try {
            return getter.invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to read " + getter.getName() + ": " + e);
        }
    }
}
