/*
 * Callback that BaseModel invokes for each property change event.
 */
package au.com.ixmelix.android.binding;

public interface ModelChangeListener {

    void onChange(ModelChangeEvent event);
}
