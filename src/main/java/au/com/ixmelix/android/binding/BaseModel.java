/*
 * Keeps named property values in a map and notifies registered listeners, in registration order,
 * whenever set stores a new value.
 */
package au.com.ixmelix.android.binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseModel {
    private final String ID = "id";
    private final Map<String, Object> map = new HashMap<>();
    private final List<ModelChangeListener> listeners = new ArrayList<>();

    public BaseModel() {
    }

    public void addChangeListener(ModelChangeListener changeListener) {
        listeners.add(changeListener);
    }

    public void set(String key, Object newVal) {
        Object oldVal = map.get(key);

        // Compares by reference, not equals: an equal but distinct String fires an event, while
        // the same object, or null over an absent key, fires none.
        if (oldVal != newVal) {
            map.put(key, newVal);
            ModelChangeEvent event = new ModelChangeEvent();
            event.setKey(key);
            event.setOldValue(oldVal);
            event.setNewValue(newVal);
            notifyChange(event);
        }
    }

    protected void notifyChange(ModelChangeEvent event) {
        for (ModelChangeListener listener : listeners) {
            listener.onChange(event);
        }
    }

    public <X> X get(String key) {
        return (X) map.get(key);
    }

    /**
     * Also returns the default when the key holds an explicit null.
     */
    public <X> X get(String key, X defaultWhenNull) {
        X value = (X) map.get(key);
        if (value != null) {
            return value;
        } else {
            return defaultWhenNull;
        }
    }

    public <X> void setId(X id) {
        set(ID, id);
    }

    public <X> X getId() {
        return (X) get(ID);
    }
}
