/*
 * Holds the model and property key shared by the widget binding listeners; setModelValue writes
 * through BaseModel.set, so change events follow its rules.
 */
package au.com.ixmelix.android.binding;

public abstract class GenericBindingListener {

    private BaseModel model;
    private String propertyKey;

    public GenericBindingListener(BaseModel model, String propertyKey) {
        this.model = model;
        this.propertyKey = propertyKey;
    }

    public void setModelValue(Object val) {
        model.set(propertyKey, val);
    }

    public String getKey() {
        return propertyKey;
    }

    public BaseModel getModel() {
        return model;
    }
}
