/*
 * Reports a statistics event by writing a single info line to the log.
 */
package com.dortevex.base.statistics;

import com.dortevex.base.log.MLog;

import java.util.Map;

/**
 * No analytics service is at hand: a report is recorded with its params in the app's log.
 */
public class Statistics {

    private static final String TAG = "Statistics";

    public static void report(String event, Map<String, String> params) {
        // The map prints through its toString, so event "E" with params {k=v} logs "report E
        // {k=v}"; null params print as "null".
        MLog.i(TAG, "report " + event + " " + params);
    }
}
