// Stand-in for LoonAndroid's Handler_Json: fills a bean's declared fields from the JSON keys of the same names.
package com.android.pc.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Handler_Json {

    /** Null when the text is not a JSON object of the bean's shape. */
    public static Object JsonToBean(Class<?> beanClass, String json) {
        try {
            return toBean(beanClass, new JSONObject(json));
        } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Object toBean(Class<?> beanClass, JSONObject json) throws JSONException, ReflectiveOperationException {
        Constructor<?> ctor = beanClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object bean = ctor.newInstance();
        for (Field f : beanClass.getDeclaredFields()) {
            String name = f.getName();
            if (Modifier.isStatic(f.getModifiers()) || json.isNull(name)) {
                continue;
            }
            f.setAccessible(true);
            Class<?> type = f.getType();
            if (type == String.class) {
                f.set(bean, json.getString(name));
            } else if (type == int.class) {
                f.set(bean, json.getInt(name));
            } else if (type == boolean.class) {
                f.set(bean, json.getBoolean(name));
            } else {
                f.set(bean, toBean(type, json.getJSONObject(name)));
            }
        }
        return bean;
    }
}
