package au.com.ixmelix.android.triathlon.free.domain.event;

/**
 * A choice of event type: the name of a sub-category (empty for no choice) and the string
 * resource of its label.
 */
public class EventType {

    private String name;

    /**
     * The Android string resource of the label. Bindings store the name from toString, not this
     * id.
     */
    private int resourceId;

    public EventType(String name, int resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** The name, which spinner bindings store as the chosen value. */
    @Override
    public String toString() {
        return name;
    }

}
