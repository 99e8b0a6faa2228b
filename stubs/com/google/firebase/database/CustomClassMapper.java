// Stand-in for Firebase Realtime Database's class mapping: JSON values onto Java types, objects onto public setters or fields.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {
    private CustomClassMapper() {
    }

    static Object convert(Object value, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (value == null || value == JSONObject.NULL) {
            return c.isPrimitive() ? convert(c == boolean.class ? (Object) false : (Object) 0, c) : null;
        } else if (c == Object.class) {
            // An object always becomes a map here, whereas Firebase returns a list for an object
            // whose keys are mostly sequential integers.
            return value instanceof JSONObject ? convert(value, Map.class) : value instanceof JSONArray ? convert(value, List.class)
                    : value instanceof Integer ? convert(value, Long.class) : value;
        } else if (c == String.class) {
            // Any value becomes its text here, whereas Firebase throws a DatabaseException when a
            // non-string value is mapped to String.
            return String.valueOf(value);
        } else if (c == long.class || c == Long.class) {
            return number(value).longValue();
        } else if (c == int.class || c == Integer.class) {
            // Out-of-range numbers wrap and numeric strings are parsed here, whereas Firebase
            // throws a DatabaseException in both cases.
            return number(value).intValue();
        } else if (c == double.class || c == Double.class) {
            return number(value).doubleValue();
        } else if (c == float.class || c == Float.class) {
            return number(value).floatValue();
        } else if (c == boolean.class || c == Boolean.class) {
            // A non-Boolean is read as text, so anything but "true" gives false, whereas Firebase
            // throws for a value that is not a Boolean.
            return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
        } else if (c.isAssignableFrom(ArrayList.class)) {
            // a list is a JSON array, or an object whose values are the elements, as Firebase stores arrays
            List<Object> list = new ArrayList<>();
            if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(convert(((JSONArray) value).opt(i), args[0]));
                }
            } else {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    list.add(convert(((JSONObject) value).opt(keys.next()), args[0]));
                }
            }
            return list;
        } else if (c.isAssignableFrom(LinkedHashMap.class)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) value).opt(key), args[1]));
            }
            return map;
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                set(bean, key, ((JSONObject) value).opt(key));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map " + value + " to " + c, e);
        }
    }

    /** Through the public setter setKey, else the public field key; a key the class lacks is ignored. */
    private static void set(Object bean, String key, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                method.invoke(bean, convert(value, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        try {
            Field field = bean.getClass().getField(key);
            field.setAccessible(true);
            field.set(bean, convert(value, field.getGenericType()));
        } catch (NoSuchFieldException e) {
            // not a property of the class
        }
    }

    private static BigDecimal number(Object value) {
        return new BigDecimal(String.valueOf(value));
    }
}
