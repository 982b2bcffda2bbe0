/*
 * Helpers that turn a format with its arguments, any object, or a message with a throwable into
 * log text, sending every throwable through the configuration's throwable formatter.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.internal.SystemCompat;

public class LogUtil {

    public static String formatArgs(String format, Object... args) {
        // A null format yields null instead of the exception that String.format would throw.
        return format == null ? null : String.format(format, args);
    }

    /**
     * A throwable goes through the throwable formatter, anything else through toString.
     */
    public static String getObjectString(LogConfiguration config, Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Throwable) {
            return config.throwableFormatter.format((Throwable) object);
        }
        return object.toString();
    }

    public static String getThrowableString(LogConfiguration config, String msg, Throwable tr) {
        // A null msg leaves only the formatted throwable; msg "boom" gives "boom", the line
        // separator, then the throwable's text.
        return (msg == null ? "" : msg + SystemCompat.lineSeparator) + config.throwableFormatter.format(tr);
    }
}
