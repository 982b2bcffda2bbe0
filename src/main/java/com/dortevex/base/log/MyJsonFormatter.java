/*
 * Pretty-prints JSON for the log with a four-space indent and puts seven tabs in front of every
 * line, so the block sits under the stack trace prefix.
 */
package com.dortevex.base.log;

import com.elvishew.xlog.formatter.FormatException;
import com.elvishew.xlog.formatter.message.json.JsonFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonFormatter implements JsonFormatter {
    private static final int JSON_INDENT = 4;

    private String splitStr = "\t\t\t\t\t\t\t";

    /**
     * Pretty-prints the JSON with an indent of 4 and prefixes every line with splitStr.
     * @param json
     * @return
     */
    @Override
    public String format(String json) {
        // Null input and input made only of whitespace are rejected before any parsing.
        if (json == null || json.trim().length() == 0) {
            throw new FormatException("JSON empty.");
        }

        String message;

        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                message = jsonObject.toString(JSON_INDENT);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                message = jsonArray.toString(JSON_INDENT);
            } else {
                // The catch block below catches this exception and rethrows it wrapped in a
                // parse-error FormatException.
                throw new FormatException("JSON should start with { or [, but found " + json);
            }
        } catch (Exception e) {
            throw new FormatException("Parse JSON error. JSON string:" + json, e);
        }

        // Example: {"a":1} becomes three lines, "{", then "    "a": 1", then "}", each starting
        // with seven tabs.
        message = splitStr + message.replace("\n", "\n" + splitStr);
        return message;
    }
}
