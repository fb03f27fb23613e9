/*
 * Maps radio button ids to string values and writes the value of the checked button into the bound
 * model property.
 */
package au.com.ixmelix.android.binding;

import android.util.SparseArray;
import android.widget.RadioGroup;

/**
 * Simple RadioGroup binding.
 * <p/>
 */
public class RadioGroupBindingListener extends GenericBindingListener implements RadioGroup.OnCheckedChangeListener {

    private SparseArray<String> radioButtonIdToValueMap = new SparseArray<>();

    public RadioGroupBindingListener(BaseModel model, String key) {
        super(model, key);
    }

    public void addRadioButtonIdValueMap(Integer radioButtonId, String value) {
        radioButtonIdToValueMap.put(radioButtonId, value);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unmapped id, including -1 when the group is cleared, yields null, and that null is
        // stored as the property value.
        String selectedValue = radioButtonIdToValueMap.get(checkedId);
        setModelValue(selectedValue);
    }
}
