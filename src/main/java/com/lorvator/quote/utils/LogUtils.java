/*
 * Turns a class into a log tag from its simple name.
 */
package com.lorvator.quote.utils;

public class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }
}
