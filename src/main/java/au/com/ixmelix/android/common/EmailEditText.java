/*
 * Builds a compound field in a LinearLayout: an "Email" label followed by a text input whose input
 * type is set for entering an email address.
 */
package au.com.ixmelix.android.common;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmailEditText extends LinearLayout {

    /**
     * Used when the view is inflated from XML; this path adds no child views, so the label and
     * input exist only when the single-argument constructor is used.
     */
    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailEditText(Context context) {
        super(context);

        final TextView emailLabel = new TextView(context);
        emailLabel.setText("Email");
        emailLabel.setTextSize(16f);
        addView(emailLabel);

        final EditText emailAddressView = new EditText(context);
        emailAddressView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addView(emailAddressView);

    }
}
