/*
 * Serializes any object to JSON for logging and falls back to its toString when Gson cannot.
 */
package com.dortevex.base.util;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * One shared Gson, which may be used from several threads at once.
     */
    private static final Gson gson = new Gson();

    /**
     * Falls back to toString for an object that Gson can't walk (a retrofit Response: fields that
     * the JDK doesn't open, or a cycle), so that logging it never fails.
     */
    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(object);
        }
    }
}
