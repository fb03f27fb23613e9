/*
 * One leg of an event result: an activity type with its duration, distance, distance unit,
 * comments and a personal best flag. It points back to its parent EventResult through
 * eventResultId. Its unit is a plain string, while TrainingFatigueCalculation uses
 * MeasurementUnitEnum for the same purpose.
 */
package au.com.ixmelix.android.triathlon.free.domain.event;

import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.io.Serializable;

public class EventResultLeg implements Serializable {

    private static final long serialVersionUID = 8690001483656082513L;

    private Integer id;

    /**
     * Must match the owning EventResult's id. EventResult.addEventResultLeg does not fill it in,
     * so it has to be set separately.
     */
    private Integer eventResultId;

    private ActivityType activityType;

    private ActivityDuration duration;

    private Double distance;

    /**
     * Free string with no check against MeasurementUnitEnum, so any value can be stored.
     */
    private String distanceUnit;

    private String comments;

    /**
     * Separate from the flag on EventResult, so a leg can be a personal best whatever the flag on
     * the whole result says.
     */
    private Boolean personalBest;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEventResultId() {
        return eventResultId;
    }

    public void setEventResultId(Integer eventResultId) {
        this.eventResultId = eventResultId;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public ActivityDuration getDuration() {
        return duration;
    }

    public void setDuration(ActivityDuration duration) {
        this.duration = duration;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Boolean getPersonalBest() {
        return personalBest;
    }

    public void setPersonalBest(Boolean personalBest) {
        this.personalBest = personalBest;
    }

}
