package au.com.ixmelix.android.triathlon.free.domain.event;

import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A race the user takes part in, with its planned and actual results. A null id means the event
 * has not been stored yet.
 */
public class Event implements CalendarEvent, Serializable {

    /**
     * Changing this value makes events serialized before the change fail to read back. Every
     * EventResult in the list must be Serializable too, or writing the event fails.
     */
    private static final long serialVersionUID = 2753961690056517215L;

    private Integer id;

    private Integer trainingProgramId;

    private Integer activityId;

    private String name;

    private Date eventDate;

    private MegathlonProduct.SubCategory subCategory;

    private Boolean registered;

    private String location;

    private String website;

    private String comments;

    /**
     * Starts empty rather than null, so results can be added and iterated at once.
     */
    private List<EventResult> eventResults = new ArrayList<>();

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTrainingProgramId() {
        return trainingProgramId;
    }

    public void setTrainingProgramId(Integer trainingProgramId) {
        this.trainingProgramId = trainingProgramId;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public MegathlonProduct.SubCategory getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(MegathlonProduct.SubCategory subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * May be null as well as true or false, and unboxing a null throws.
     */
    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Keeps insertion order, which decides the result getEventResultByType returns when two share
     * a type.
     */
    public void addEventResult(EventResult eventResult) {
        this.eventResults.add(eventResult);
    }

    public List<EventResult> getEventResults() {
        // Returns the live list, so changes made through it change the event.
        return this.eventResults;
    }

    /**
     * Returns the first result of the given type, or null if there is none.
     */
    public EventResult getEventResultByType(EventResultType type) {
        for (EventResult eventResult : eventResults) {
            // Compared with ==, so a null type matches the first result whose type is null.
            if (eventResult.getType() == type) {
                return eventResult;
            }
        }
        return null;
    }

    /**
     * Events are shown on the calendar but never count as off-plan sessions.
     */
    @Override
    public Boolean isPlanned() {
        return true;
    }

}
