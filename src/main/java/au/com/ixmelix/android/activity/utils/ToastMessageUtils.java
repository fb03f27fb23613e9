package au.com.ixmelix.android.activity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Shows hints that the user should see only once.
 */
public final class ToastMessageUtils {

    private ToastMessageUtils() {
    }

    /**
     * Shows the message as a long toast unless the preference key says it was shown before, then
     * records that it was shown.
     */
    public static void showMessageOnce(Context context, String prefKey, int stringRes) {
        // All hints share one private preferences file, so each hint needs its own key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(prefKey, false)) {
            Toast.makeText(context, stringRes, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(prefKey, true);
            // apply() writes to disk later but updates the in-memory value at once, so an
            // immediate second call shows nothing.
            editor.apply();
        }
    }
}
