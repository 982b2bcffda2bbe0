/*
 * Turns each log entry into one text line, stamped with the current wall-clock time to the
 * millisecond.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line a log in the file: time, level, tag and message.
 */
public class MyLogFlattener implements Flattener {

    @Override
    public CharSequence flatten(int logLevel, String tag, String message) {
        // A new SimpleDateFormat is made per call because its instances must not be shared between
        // threads without a lock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // INFO, tag "OTA" and message "hi" give the time, then " I/OTA: hi".
        return time + " " + LogLevel.getShortLevelName(logLevel) + "/" + tag + ": " + message;
    }
}
