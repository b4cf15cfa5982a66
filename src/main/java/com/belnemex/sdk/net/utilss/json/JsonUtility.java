package com.belnemex.sdk.net.utilss.json;

import com.belnemex.sdk.net.utilss.reflection.ReflectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 把服务器返回的 json 按字段名填入实体类（支持嵌套实体与 List）
 */
public class JsonUtility {

    @SuppressWarnings("unchecked")
    public static <T> T createStrongObjectFromJSON(Type type, String json) throws Exception {
        if (json == null) {
            throw new IllegalArgumentException("json is null");
        }
        // nextValue accepts an object, an array or a bare value, so the top level need not be an
        // object.
        return (T) convert(type, new JSONTokener(json).nextValue());
    }

    private static Object convert(Type type, Object value) throws Exception {
        // JSON null gives null. Bean fields holding null are skipped, so a primitive keeps its
        // default.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> c = ReflectionUtils.getRawClass(type);
        if (c == String.class) {
            return value.toString();
        }
        if (c == int.class || c == Integer.class) {
            // Numbers and numeric strings are both accepted. The cast truncates, so "3.9" gives 3.
            // Non-numeric text throws NumberFormatException.
            return (int) toDouble(value);
        }
        if (c == long.class || c == Long.class) {
            // Number values go straight to long, so large ids keep full precision past 2^53.
            return value instanceof Number ? ((Number) value).longValue() : (long) toDouble(value);
        }
        if (c == double.class || c == Double.class) {
            return toDouble(value);
        }
        if (c == float.class || c == Float.class) {
            return (float) toDouble(value);
        }
        if (c == boolean.class || c == Boolean.class) {
            // A non-boolean value is true only for "1" or "true" in any case; 0 and any other text
            // are false.
            return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
        }
        if (List.class.isAssignableFrom(c) && value instanceof JSONArray) {
            // A raw List gets its items with the Object type, which passes them through
            // unconverted.
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(item, array.get(i)));
            }
            return list;
        }
        if (value instanceof JSONObject && c != Object.class && !c.isInterface()) {
            JSONObject object = (JSONObject) value;
            // The class needs a no-arg constructor, which may be private. Json keys with no
            // matching field are ignored.
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Field f : ReflectionUtils.getInstanceFields(c)) {
                if (!object.isNull(f.getName())) {
                    f.set(bean, convert(f.getGenericType(), object.get(f.getName())));
                }
            }
            return bean;
        }
        // As a fallback, a value already of the target type is returned as is, e.g. a JSONObject
        // for a field of type Object.
        if (c.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("cannot convert " + value + " to " + type);
    }

    private static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
    }
}
