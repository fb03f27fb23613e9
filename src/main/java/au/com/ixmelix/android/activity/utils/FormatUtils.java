package au.com.ixmelix.android.activity.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for display.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * @return the value with two decimals, for example 12.345 gives "12.35".
     */
    public static String formatDouble(Double value) {
        // Uses the default locale, so the separator may be a comma, as in "12,35".
        return String.format("%.2f", value);
    }

    /**
     * @return the value rounded half up to one decimal, for example 12.35 gives 12.4.
     */
    public static Double formatDoubleOneAfterDot(Double value) {
        // BigDecimal.valueOf works from the double's decimal string, so 12.35 rounds up even
        // though its binary value lies just below it.
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
