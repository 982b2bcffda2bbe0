/*
 * Formats a cropped caller trace for the log prefix, with tree markers and tab indents.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.formatter.stacktrace.StackTraceFormatter;
import com.elvishew.xlog.internal.SystemCompat;

public class MyStackTraceFormatter implements StackTraceFormatter {
    private String splitStr = "\t\t\t\t\t\t";

    @Override
    public String format(StackTraceElement[] stackTraceArray) {

        StringBuilder builder = new StringBuilder(256);
        if (stackTraceArray == null || stackTraceArray.length == 0) {
            // Returns null instead of an empty string; the isEmpty check in MLog.tag treats both
            // the same way.
            return null;
        } else if (stackTraceArray.length == 1) {
            builder.append("\u2500 ")
                    .append(stackTraceArray[0].toString());
            builder.insert(0, splitStr);
            // Index 1 falls inside the six leading tabs, so the result is seven tabs, then "─ ",
            // then the frame.
            builder.insert(1, "\t");
            return builder.toString();
        } else {
            final int len = stackTraceArray.length;
            for (int i = 0; i < len; i++) { // Skip the first two elements; the last one goes unindented.
                // With four frames, index 2 gives six tabs, a tab, "├ ", the frame and a newline,
                // and index 3 is appended bare. With two frames only the last one is printed.
                if (i == len - 1) {
                    builder.append(stackTraceArray[i].toString());
                    continue;
                }
                if( i > 1 ) {
                    builder.append(splitStr).append("\t\u251c ")
                            .append(stackTraceArray[i].toString())
                            .append(SystemCompat.lineSeparator);
                }
            }
            return builder.toString();
        }
    }
}
