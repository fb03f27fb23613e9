package au.com.ixmelix.android.triathlon.free.domain;

import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;

import java.io.Serializable;
import java.util.Date;

/**
 * One body measurement, such as a weight, taken at a date and time. An instance with a null id
 * stands for "not found".
 */
public class BodyMetric implements CalendarEvent, Serializable {

    private static final long serialVersionUID = 108481897203441305L;

    private Integer id;

    /**
     * The label of a BodyMetricType.
     */
    private String type;

    private String descriptionMetric;

    private String descriptionImperial;

    private ActivityDuration duration;

    /**
     * In the unit named by valueUnit. KMS means the value is in kilograms.
     */
    private Double value;

    /**
     * The name of a MeasurementUnitEnum constant; KMS stands for kilograms.
     */
    private String valueUnit;

    private String comments;

    /**
     * The date and time of the measurement, returned as the CalendarEvent date.
     */
    private Date eventDate;

    /**
     * Null means the metric was not found, as the class comment sets out. Test it before unboxing.
     */
    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescriptionMetric() {
        return descriptionMetric;
    }

    public void setDescriptionMetric(String descriptionMetric) {
        this.descriptionMetric = descriptionMetric;
    }

    public String getDescriptionImperial() {
        return descriptionImperial;
    }

    public void setDescriptionImperial(String descriptionImperial) {
        this.descriptionImperial = descriptionImperial;
    }

    public ActivityDuration getDuration() {
        return duration;
    }

    public void setDuration(ActivityDuration duration) {
        this.duration = duration;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * Body metrics are not training sessions, so they never count as off-plan sessions.
     */
    @Override
    public Boolean isPlanned() {
        return true;
    }

}
