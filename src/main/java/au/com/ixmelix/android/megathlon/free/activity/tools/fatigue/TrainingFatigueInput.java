/*
 * Serializable bean carrying one fatigue calculation: two timed tests, each a distance plus hours,
 * minutes and seconds, together with the activity type and the distance unit.
 * TrainingFatigueCalculatorService reads the tests, type and unit to compute results. The load
 * dialog gets these objects from the DAO, shows them in its list and passes the chosen one back to
 * the calculator activity.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * The input to the {@link TrainingFatigueCalculatorService} calculate method.
 */
public final class TrainingFatigueInput implements Serializable {

    private static final long serialVersionUID = -7899792715848068073L;
    /**
     * Database id, shown in the dialog as row_id and used there to find or delete the stored
     * calculation; the calculation itself never reads it.
     */
    private Integer id;
    /**
     * Only formatted into the dialog's list label; the calculation ignores it.
     */
    private Date created;
    private ActivityType activityType;

    /**
     * Both distances are expressed in unit; the fatigue rate is produced only when tt2Distance is
     * exactly twice tt1Distance.
     */
    private Double tt1Distance;
    /**
     * The parts are summed as seconds + minutes * 60 + hours * 3600, so 1 h 2 min 3 s is 3723 s; a
     * minutes value above 59 simply adds more time.
     */
    private Integer tt1DurationHours;
    private Integer tt1DurationMinutes;
    private Integer tt1DurationSeconds;

    private Double tt2Distance;
    private Integer tt2DurationHours;
    private Integer tt2DurationMinutes;
    private Integer tt2DurationSeconds;


    /**
     * KMS selects kilometre target distances; any other value selects miles.
     */
    private MeasurementUnitEnum unit;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ActivityType getActivityType() {
	return activityType;
    }

    public void setActivityType(final ActivityType activityType) {
	this.activityType = activityType;
    }

    public Double getTt1Distance() {
	return tt1Distance;
    }

    public void setTt1Distance(Double tt1Distance) {
	this.tt1Distance = tt1Distance;
    }

    public void setUnit(MeasurementUnitEnum unit) {
        this.unit = unit;
    }

    public MeasurementUnitEnum getUnit() {
        return unit;
    }

    public Integer getTt1DurationHours() {
	return tt1DurationHours;
    }

    public void setTt1DurationHours(Integer tt1DurationHours) {
	this.tt1DurationHours = tt1DurationHours;
    }

    public Integer getTt1DurationMinutes() {
	return tt1DurationMinutes;
    }

    public void setTt1DurationMinutes(Integer tt1DurationMinutes) {
	this.tt1DurationMinutes = tt1DurationMinutes;
    }

    public Integer getTt1DurationSeconds() {
	return tt1DurationSeconds;
    }

    public void setTt1DurationSeconds(Integer tt1DurationSeconds) {
	this.tt1DurationSeconds = tt1DurationSeconds;
    }

    public Double getTt2Distance() {
	return tt2Distance;
    }

    public void setTt2Distance(Double tt2Distance) {
	this.tt2Distance = tt2Distance;
    }

    public Integer getTt2DurationHours() {
	return tt2DurationHours;
    }

    public void setTt2DurationHours(Integer tt2DurationHours) {
	this.tt2DurationHours = tt2DurationHours;
    }

    public Integer getTt2DurationMinutes() {
	return tt2DurationMinutes;
    }

    public void setTt2DurationMinutes(Integer tt2DurationMinutes) {
	this.tt2DurationMinutes = tt2DurationMinutes;
    }

    public Integer getTt2DurationSeconds() {
	return tt2DurationSeconds;
    }

    public void setTt2DurationSeconds(Integer tt2DurationSeconds) {
	this.tt2DurationSeconds = tt2DurationSeconds;
    }

}
