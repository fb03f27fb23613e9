/*
 * Binds a spinner to a model value under the given key, and a null selection writes nothing to the
 * model.
 */
package au.com.ixmelix.android.megathlon.free.binding;

import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.SpinnerBindingListener;

public final class RunningShoeSpinnerBindingListener extends SpinnerBindingListener {

    public RunningShoeSpinnerBindingListener(BaseModel model, String itemSelectedModelKey) {
        super(model, itemSelectedModelKey);
    }

    @Override
    protected void setItem(Object item) {
        if (item != null){
            setModelValue(item);
        }
    }
}
