/*
 * Turns any object into JSON text, using a new Gson for each call.
 */
package com.my.banana.ImageUtils.PathHelper;

import com.google.gson.Gson;

public class JsonUtil {

    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
