/*
 * Null-tolerant emptiness checks plus two formatters. isBlank also treats white-space-only text as
 * empty, so for " " isEmpty gives false and isBlank gives true.
 */
package com.my.utils.strings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Drops all white space, line breaks included. */
    public static String trimString(String s) {
        // Unlike the checks above, this throws on null; "a b\n" becomes "ab".
        return s.replaceAll("\\s", "");
    }

    /** A time in ms as "yyyyMMdd_HHmmss". */
    public static String formatTime(long time) {
        // Uses the default time zone; the locale only fixes digits and symbols.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(time));
    }
}
