/*
 * Plain mutable bean for one race checklist entry, which groups the item under an activity type
 * and records whether it is checked; it has no logic beyond getters and setters.
 */
package au.com.ixmelix.android.triathlon.free.domain;

/**
 * One item of the race checklist, grouped by the activity it is needed for.
 */
public class RaceChecklist {

    private Integer id;

    private ActivityType activityType;

    private String itemName;

    /**
     * This is a Boolean, so it is null until set, and unboxing a null into a boolean throws.
     */
    private Boolean checked;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

}
