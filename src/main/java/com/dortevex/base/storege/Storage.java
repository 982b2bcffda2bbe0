/*
 * Wraps Paper's key-value store in static synchronized methods, where a schema selects a Paper
 * book and a key names one entry inside it. init must run with a Context before any other call.
 * put and get catch exceptions, log them and fall back to false or to the caller's default, while
 * remove and destroy let exceptions reach the caller.
 */
package com.dortevex.base.storege;

import android.content.Context;

import com.dortevex.base.log.MLog;

import io.paperdb.Paper;

/**
 * write data to Storage.
 * schema 类似数据库的结构
 */
public class Storage {
    private static final String TAG = "Storage";

    public static void init(Context context) {
        Paper.init(context);
    }

    /**
     * @param schema 相当于数据库结构
     * @param key    相当于数据库表
     * @param value  相当于数据库的行
     */
    public synchronized static <T> boolean put(String schema, String key, T value) {
        boolean result = false;
        try {
            // The write counts as successful only when it returns a non-null result without
            // throwing; any exception leaves result false.
            result = Paper.book(schema).write(key, value) != null;
        } catch (Exception e) {
            MLog.e(TAG, "put failed! schema=" + schema + ",key=" + key + ", error=" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public synchronized static <T> T get(String schema, String key, T defaultValue) {
        try {
            // Reassigning the parameter lets one variable serve as the fallback: if read throws,
            // the caller's default is returned unchanged.
            defaultValue = Paper.book(schema).read(key, defaultValue);
        } catch (Exception e) {
            MLog.e(TAG, "get failed! schema=" + schema + ",key=" + key + ", error=" + e.getMessage());
            e.printStackTrace();
        }
        return defaultValue;
    }

    public synchronized static boolean remove(String schema, String key) {
        Paper.book(schema).delete(key); // only removes the key-value
        return true;
    }

    public synchronized static void destroy(String schema) {
        // Deletes the whole book for this schema, taking every key in it, unlike remove, which
        // drops a single entry.
        Paper.book(schema).destroy();
    }
}
