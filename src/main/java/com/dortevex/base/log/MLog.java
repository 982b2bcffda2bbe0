/*
 * Static logging front end over XLog. init builds one configuration and a logcat printer, and adds
 * a daily file printer when both a directory and external storage exist. Each level method formats
 * its payload, passes it to tag() to put the bracketed tag and the caller's stack trace in front,
 * then sends the text to XLog under the configured default tag. init must run first, because
 * tag(), json() and xml() read the static config. The file-name helpers let LogChecker tell
 * today's and yesterday's files apart.
 */
package com.dortevex.base.log;

import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.internal.SystemCompat;
import com.elvishew.xlog.internal.util.StackTraceUtil;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.dortevex.base.util.FileUtil;

import java.io.File;
import java.util.Arrays;

public class MLog {

    /**
     * Size in megabytes at which the file printer backs up the current day's file; 16 * 1024 *
     * 1024 gives 16,777,216 bytes.
     */
    private static final int MAX_LOG_SIZE_M = 16;


    private static  String TAG = MLog.class.getSimpleName();
    private static LogConfiguration config;
    private static int LEVEL;
    /**
     * Stays null unless init turned on file logging, and LogChecker takes null as the sign to skip
     * its work.
     */
    private static String DIR;

    public static String dir() {return DIR;}

    public static String today_log_file(){
        // Uses the same DateFileNameGenerator as the file printer, so the returned name matches
        // the file being written today.
        return new DateFileNameGenerator().generateFileName(LEVEL, System.currentTimeMillis());
    }


    public static String yesterday_log_file(){
        // Subtracts 24 * 3600 * 1000 = 86,400,000 ms, one day, before building the name.
        return new DateFileNameGenerator().generateFileName(LEVEL, System.currentTimeMillis() - 24 * 3600 * 1000);
    }

    /**
     * Sets up XLog; file logging is only enabled when external storage is available and dir is not null.
     *
     * @param dir directory for the daily log files
     */
    public static void init(String tag, String dir, int level) {
        // TAG takes the caller's tag, so the init messages below reach logcat under that tag.
        TAG = tag;
        LEVEL = level;

        config = new LogConfiguration.Builder()
                .tag(tag)
                .stackTraceFormatter(new MyStackTraceFormatter())
                .jsonFormatter(new MyJsonFormatter())
                .xmlFormatter(new MyXmlFormatter())
                .throwableFormatter(new MyThrowableFormatter())
                .build();

        Printer androidPrinter = new AndroidPrinter(); // Printer that print the log using android.util.Log

        Printer filePrinter;
        File external = FileUtil.getExternalStorageDir();
        // Without external storage or a directory, only logcat output is set up and DIR is left as
        // it was.
        if(external == null || dir == null) {
            XLog.init(level, config, androidPrinter);
            Log.i(TAG, LogUtil.formatArgs("XLog.init tag: %s level: %d", tag, level));
        } else {
            DIR = dir;
            filePrinter = new FilePrinter // Printer that print the log to the file system
                    .Builder(dir)
                    .fileNameGenerator(new DateFileNameGenerator())
                    .logFlattener(new MyLogFlattener())
                    .backupStrategy(new FileSizeBackupStrategy(MAX_LOG_SIZE_M * 1024 * 1024)) // Back up
                    // today's log file once it goes beyond 16M
                    .build();
            XLog.init(level, config, androidPrinter, filePrinter);
            Log.i(TAG, LogUtil.formatArgs("XLog.init tag: %s dir: %s level: %d", tag, dir, level));
        }

    }

    /**
     * Prefixes the message with the tag and the caller's stack trace.
     */
    private static String tag(String tag, String msg){
        // Builds "[tag] msg" first; the stack trace goes in front of it only when the formatter
        // returns some text.
        tag = "[" + tag + "] " + msg;
        String stackTrace = config.stackTraceFormatter.format(
                StackTraceUtil.getCroppedRealStackTrack(new Throwable().getStackTrace(), 3));
        if (!TextUtils.isEmpty(stackTrace)) {
            tag = stackTrace + " " + tag;
        }
        return tag;
    }

    public static void v(String tag, String msg) {
        // Every overload below has the same shape: format the payload, add the prefix through
        // tag(), then log at the method's level.
        XLog.v(tag(tag,msg));
    }

    public static void v(String tag, Object object) {
        // Objects are turned into text by LogUtil using the shared config before the tag is added.
        XLog.v(tag(tag,LogUtil.getObjectString(config, object)));
    }

    public static void v(String tag, Object[] array) {
        // deepToString prints nested arrays element by element instead of their identity hash.
        XLog.v(tag(tag,Arrays.deepToString(array)));
    }

    public static void v(String tag, String format, Object... args) {
        XLog.v(tag(tag,LogUtil.formatArgs(format, args)));
    }

    public static void v(String tag, String msg, Throwable tr) {
        XLog.v(tag(tag,LogUtil.getThrowableString(config, msg, tr)));
    }

    public static void d(String tag, String msg) {
        XLog.d(tag(tag,msg));
    }

    public static void d(String tag, Object object) {
        XLog.d(tag(tag,LogUtil.getObjectString(config, object)));
    }

    public static void d(String tag, Object[] array) {
        XLog.d(tag(tag,Arrays.deepToString(array)));
    }

    public static void d(String tag, String format, Object... args) {
        XLog.d(tag(tag,LogUtil.formatArgs(format, args)));
    }

    public static void d(String tag, String msg, Throwable tr) {
        XLog.d(tag(tag,LogUtil.getThrowableString(config, msg, tr)));
    }

    public static void i(String tag, String msg) {
        XLog.i(tag(tag,msg));
    }

    public static void i(String tag, Object object) {
        XLog.i(tag(tag,LogUtil.getObjectString(config, object)));
    }

    public static void i(String tag, Object[] array) {
        XLog.i(tag(tag,Arrays.deepToString(array)));
    }

    public static void i(String tag, String format, Object... args) {
        XLog.i(tag(tag,LogUtil.formatArgs(format, args)));
    }

    public static void i(String tag, String msg, Throwable tr) {
        XLog.i(tag(tag,LogUtil.getThrowableString(config, msg, tr)));
    }

    public static void w(String tag, String msg) {
        XLog.w(tag(tag,msg));
    }

    public static void w(String tag, Object object) {
        XLog.w(tag(tag,LogUtil.getObjectString(config, object)));
    }

    public static void w(String tag, Object[] array) {
        XLog.w(tag(tag,Arrays.deepToString(array)));
    }

    public static void w(String tag, String format, Object... args) {
        XLog.w(tag(tag,LogUtil.formatArgs(format, args)));
    }

    public static void w(String tag, String msg, Throwable tr) {
        XLog.w(tag(tag,LogUtil.getThrowableString(config, msg, tr)));
    }

    public static void e(String tag, String msg) {
        XLog.e(tag(tag,msg));
    }

    public static void e(String tag, Object object) {
        XLog.e(tag(tag,LogUtil.getObjectString(config, object)));
    }

    public static void e(String tag, Object[] array) {
        XLog.e(tag(tag,Arrays.deepToString(array)));
    }

    public static void e(String tag, String format, Object... args) {
        XLog.e(tag(tag,LogUtil.formatArgs(format, args)));
    }

    public static void e(String tag, String msg, Throwable tr) {
        XLog.e(tag(tag,LogUtil.getThrowableString(config, msg, tr)));
    }

    public static void json(String tag, String json) {
        // JSON and XML are logged at debug level and start on a new line so the indented block
        // lines up. MyJsonFormatter throws FormatException on empty or unparsable input, and that
        // exception reaches the caller.
        XLog.d(tag(tag,SystemCompat.lineSeparator + config.jsonFormatter.format(json)));
    }

    public static void xml(String tag, String xml) {
        XLog.d(tag(tag,SystemCompat.lineSeparator + config.xmlFormatter.format(xml)));
    }
}
