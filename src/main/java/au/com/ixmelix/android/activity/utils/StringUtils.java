package au.com.ixmelix.android.activity.utils;

import android.text.TextUtils;

/**
 * Null-safe string checks. Null, the empty string and whitespace only all count as blank.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(String value) {
        // trim() strips only characters up to U+0020, so a lone non-breaking space is not blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * @return the value, or an empty string for null.
     */
    public static String getEmptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Joins the entries of a string array, one per line.
     */
    public static String formatArrayOfString(String[] values) {
        // An empty array gives an empty string.
        return TextUtils.join("\n", values);
    }
}
