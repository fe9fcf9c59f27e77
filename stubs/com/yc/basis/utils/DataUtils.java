// Stand-in for the maker's base library com.yc.basis (not served here): utils.DataUtils.
package com.yc.basis.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {

    /** True for null, "" and the text "null". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }

    /** Formats a millisecond time, e.g. timeToData(t, "yyyy-MM-dd"). */
    public static String timeToData(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** Parses an int, giving 0 for empty or malformed text. */
    public static int StrToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The currency sign put before prices. */
    public static String getYuan() {
        return "¥";
    }
}
