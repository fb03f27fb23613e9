/*
 * Stores the spinner's selected item, converted with toString, into the bound model property
 * whenever the selection changes.
 */
package au.com.ixmelix.android.binding;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerBindingListener extends GenericBindingListener implements AdapterView.OnItemSelectedListener {

    public SpinnerBindingListener(BaseModel model, String key) {
        super(model, key);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Casts parent to Spinner, so attaching this listener to another AdapterView type throws
        // ClassCastException.
        Object selectedItem = ((Spinner) parent).getSelectedItem();
        setItem(selectedItem);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Reads whatever the view still reports as selected; a null item leaves the model
        // unchanged.
        Object selectedItem = parent.getSelectedItem();
        setItem(selectedItem);
    }

    /**
     * Skips null so the property keeps its last value instead of being cleared.
     */
    protected void setItem(Object selectedItem) {
        if (selectedItem != null) {
            setModelValue(selectedItem.toString());
        }
    }
}
