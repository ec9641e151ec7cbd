package com.renrilia.android.tvfood.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A map of the server's values, read back as the type the screen needs. It travels in Intents.
 */
public class AutoCastMap extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 1L;

    // 없는 값은 ""
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    // 숫자 또는 숫자 문자열, 비어 있으면 0
    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        String text = getString(key).trim();
        return "".equals(text) ? 0 : (int) Double.parseDouble(text);
    }

    public float getFloat(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).floatValue();
        String text = getString(key).trim();
        return "".equals(text) ? 0 : Float.parseFloat(text);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) return (Boolean) value;
        return Boolean.parseBoolean(getString(key));
    }

    // JSON 의 null 은 "null" 문자열로 오므로 "" 로 바꿔 담는다
    public void putParam(String key, String value) {
        put(key, value == null || "null".equals(value) ? "" : value);
    }
}
