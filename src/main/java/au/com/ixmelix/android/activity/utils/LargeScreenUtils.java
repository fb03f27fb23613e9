/*
 * Answers two size questions from a Configuration's dp fields; both bounds are strict, so a height
 * of exactly 480 dp or a width of exactly 600 dp gives false.
 */
package au.com.ixmelix.android.activity.utils;

import android.content.res.Configuration;

/**
 * Screen size checks in density-independent pixels.
 */
public final class LargeScreenUtils {

    private LargeScreenUtils() {
    }

    public static boolean isScreenHeightLessThan480(Configuration configuration) {
        return configuration.screenHeightDp < 480;
    }

    public static boolean isScreenWidthDpGreaterThan600(Configuration configuration) {
        return configuration.screenWidthDp > 600;
    }
}
