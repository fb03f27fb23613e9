package au.com.ixmelix.android.activity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Sets the text of a TextView found by id in an activity, a dialog or a parent view.
 */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /**
     * The id must name a TextView in the current layout. A missing id throws NullPointerException
     * and another view type throws ClassCastException; the same holds for every overload.
     */
    public static void setText(Activity activity, int viewId, CharSequence text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    public static void setText(Activity activity, int viewId, int stringRes) {
        ((TextView) activity.findViewById(viewId)).setText(stringRes);
    }

    public static void setText(View parent, int viewId, CharSequence text) {
        ((TextView) parent.findViewById(viewId)).setText(text);
    }

    public static void setText(View parent, int viewId, int stringRes) {
        ((TextView) parent.findViewById(viewId)).setText(stringRes);
    }

    /**
     * The dialog's content must already exist, or findViewById returns null.
     */
    public static void setText(Dialog dialog, int viewId, int stringRes) {
        ((TextView) dialog.findViewById(viewId)).setText(stringRes);
    }

    /**
     * Makes a click on the view close the dialog, as a close or cancel button does.
     */
    public static void addDismissListener(TextView textView, final Dialog dialog) {
        // Replaces any click listener the view had before.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
