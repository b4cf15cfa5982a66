package com.belnemex.sdk.net.utilss.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

    /** 实体类对应的类型，供 JsonUtility 按它创建对象 */
    public static Type discoverType(Class<?> clazz) {
        // This returns the class itself, so generic element types come only from field
        // declarations.
        return clazz;
    }

    /** 类型的原始类，如 List&lt;LoginInfo&gt; 为 List */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Other Type kinds, such as wildcards or type variables, fall back to Object, which
        // JsonUtility passes through unconverted.
        return type instanceof Class ? (Class<?>) type : Object.class;
    }

    /** 类及其父类声明的非静态字段 */
    public static List<Field> getInstanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's outer reference, are skipped.
                // setAccessible lets private fields be set.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
