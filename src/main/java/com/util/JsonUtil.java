package com.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Maps a device's JSON reply onto a plain holder class whose field names are the reply's keys
 * (e.g. MaSettingNetJsonActivity.NetworkInfo for the 7001 reply).
 */
public class JsonUtil {

    /**
     * Makes a cls and fills each of its fields from the top-level key of the same name. Fields
     * whose key is missing or null keep their default value; keys without a field are ignored.
     * String, boolean, int, long and double fields take the value converted to their type, other
     * fields the JSON value as it is. cls may be a non-static inner class: it is made without an
     * enclosing instance, so it must not use one.
     */
    public static <T> T stringToClass(String strJson, Class<T> cls) throws Exception {
        JSONObject jsonObject = new JSONObject(strJson);

        Constructor<T> constructor;
        Object[] arrayArgs;
        if (cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers())) {
            constructor = cls.getDeclaredConstructor(cls.getEnclosingClass());
            arrayArgs = new Object[]{null};
        } else {
            constructor = cls.getDeclaredConstructor();
            arrayArgs = new Object[0];
        }
        constructor.setAccessible(true);
        T object = constructor.newInstance(arrayArgs);

        for (Field field : cls.getDeclaredFields()) {
            String strKey = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || jsonObject.isNull(strKey)) {
                continue;
            }
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(object, jsonObject.getString(strKey));
            } else if (type == boolean.class) {
                field.setBoolean(object, jsonObject.getBoolean(strKey));
            } else if (type == int.class) {
                field.setInt(object, jsonObject.getInt(strKey));
            } else if (type == long.class) {
                field.setLong(object, jsonObject.getLong(strKey));
            } else if (type == double.class) {
                field.setDouble(object, jsonObject.getDouble(strKey));
            } else {
                field.set(object, jsonObject.get(strKey));
            }
        }
        return object;
    }
}
