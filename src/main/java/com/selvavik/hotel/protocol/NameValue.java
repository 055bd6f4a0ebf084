/*
 * Pairs a parameter name with its value. Any Collection or Map is turned into fastjson's JSON form
 * at construction so that it later prints as JSON; other values, plain arrays included, are kept
 * as given.
 */
package com.selvavik.hotel.protocol;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.Map;

/**
 * 请求参数: 名称与值. The value goes out as its toString(): a list or map (JSONObject, JSONArray,
 * ArrayList, HashMap ...) as JSON text, a number in decimal, null as an empty string.
 */
public class NameValue {

    private String name;
    private Object value;

    public NameValue(String name, Object value) {
        this.name = name;
        if (value instanceof Collection || value instanceof Map) {
            value = JSON.toJSON(value);
        }
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives "name=value"; for example, ("uid", 7) gives "uid=7".
        return name + "=" + value;
    }
}
