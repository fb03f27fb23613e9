package au.com.ixmelix.android.activity.utils;

import android.widget.EditText;

/**
 * Helpers for input fields.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * Marks the field as mandatory with an asterisk after its hint. Whether the form may be saved
     * is still decided by the screen.
     */
    public static void addRequired(EditText editText) {
        CharSequence hint = editText.getHint();
        // Each call appends, so calling it twice gives two asterisks.
        editText.setHint(hint == null ? "*" : hint + " *");
    }

    /**
     * @return the number typed in the field, or 0 when it is blank.
     */
    public static Double getDouble(EditText editText) {
        String text = editText.getText().toString();
        // Surrounding spaces are trimmed. Text that is not a number, such as "abc", throws
        // NumberFormatException.
        return StringUtils.isBlank(text) ? 0d : Double.valueOf(text.trim());
    }

    /**
     * @return the whole number typed in the field, or 0 when it is blank.
     */
    public static Integer getInteger(EditText editText) {
        String text = editText.getText().toString();
        // A decimal such as "1.5" throws NumberFormatException.
        return StringUtils.isBlank(text) ? 0 : Integer.valueOf(text.trim());
    }
}
