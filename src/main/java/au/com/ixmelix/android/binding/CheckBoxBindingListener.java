/*
 * Copies a CheckBox's checked state into the bound model property as a Boolean each time the box
 * is clicked.
 */
package au.com.ixmelix.android.binding;

import android.view.View;
import android.widget.CheckBox;

/**
 * Simple CheckBox binding.
 * <p/>
 */
public final class CheckBoxBindingListener extends GenericBindingListener implements CheckBox.OnClickListener {

    public CheckBoxBindingListener(BaseModel model, String key) {
        super(model, key);
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        setModelValue(checked);
    }
}
