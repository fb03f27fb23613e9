package au.com.ixmelix.android.triathlon.free.domain;

/**
 * A tool screen of the app. Name and description are string resource keys.
 */
public class Tool {

    /**
     * A primitive, so comparing it with a product's Integer reference id compares values.
     */
    private int id;

    private String name;

    private String description;

    /**
     * The fully qualified class name of the screen that opens the tool.
     */
    private String activityClass;

    /**
     * A primitive, so an unset id reads as 0, never null.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null until set; nothing in this class checks that the name resolves to a class.
     */
    public String getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

}
