package au.com.ixmelix.android.binding;

/**
 * Tells a listener which model key changed and to what value.
 */
public class ModelChangeEvent {

    private String key;
    private Object oldValue;
    private Object newValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    /**
     * Typed as Object, so the listener casts by key. It is null until set.
     */
    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }
}
