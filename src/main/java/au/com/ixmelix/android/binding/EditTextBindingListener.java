package au.com.ixmelix.android.binding;

import android.text.Editable;
import android.text.TextWatcher;

import au.com.ixmelix.android.activity.utils.StringUtils;

/**
 * Converts edited text into the model value, typed when a class is given.
 */
public final class EditTextBindingListener extends GenericBindingListener implements TextWatcher {

    private Class<?> klass;

    public EditTextBindingListener(BaseModel model, String propertyKey) {
        super(model, propertyKey);
    }

    public EditTextBindingListener(BaseModel model, String propertyKey, Class<?> klass) {
        super(model, propertyKey);
        this.klass = klass;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no implementation
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //no implementation
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Blank text stores null instead of an empty string or zero.
        if (StringUtils.isBlank(text)) {
            setModelValue(null);
        } else if (klass != null) {
            // A lone minus sign, typed as the start of a negative number, reads as zero.
            if ("-".equals(text)) {
                text = "-0";
            }
            if (klass.equals(Double.class)) {
                // A lone dot, typed as the start of a decimal, becomes "0." (and "-." becomes
                // "-0.") so that parsing accepts it.
                if (".".equals(text) || "-.".equals(text)) {
                    text = text.replace(".", "0.");
                }
                setModelValue(Double.valueOf(text));
            } else if (klass.equals(Integer.class)) {
                // Text that is not a valid integer, such as "1.5", throws
                // NumberFormatException.
                setModelValue(Integer.valueOf(text));
            } else if (klass.equals(Long.class)) {
                setModelValue(Long.valueOf(text));
            } else if (klass.equals(Float.class)) {
                if (".".equals(text) || "-.".equals(text)) {
                    text = text.replace(".", "0.");
                }
                setModelValue(Float.valueOf(text));
            }
        } else {
            setModelValue(text);
        }
    }
}
