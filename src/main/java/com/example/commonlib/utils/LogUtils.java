/*
 * Writes one verbose log line whose tag is the calling class's simple name and whose text is every
 * argument appended in order, with no separator.
 */
package com.example.commonlib.utils;

import android.util.Log;

/**
 * Verbose log lines, tagged with the calling class.
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void v(Object... contents) {
        // Frame 0 is v itself, so frame 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String tag = caller.getClassName().replaceAll(".*\\.", "");
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            sb.append(content);
        }
        Log.v(tag, sb.toString());
    }
}
