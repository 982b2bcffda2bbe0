/*
 * Turns a throwable's full stack trace into text and indents every line with seven tabs, matching
 * the JSON block layout.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.formatter.message.throwable.ThrowableFormatter;
import com.elvishew.xlog.internal.util.StackTraceUtil;

public class MyThrowableFormatter implements ThrowableFormatter {

    private String splitStr = "\t\t\t\t\t\t\t";

    @Override
    public String format(Throwable throwable) {

        String message = StackTraceUtil.getStackTraceString(throwable);
        message = splitStr + message.replace("\n", "\n" + splitStr);

        return message;
    }
}
