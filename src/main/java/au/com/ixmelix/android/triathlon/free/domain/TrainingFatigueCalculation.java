/*
 * Mutable holder of the inputs for a fatigue figure: an activity, a distance unit, and two
 * distance and duration pairs named tt1 and tt2. It has no calculation logic and does no checking.
 * Unlike most of the domain classes here, it is not Serializable.
 */
package au.com.ixmelix.android.triathlon.free.domain;

import java.util.Date;

public class TrainingFatigueCalculation {
	
	private Integer id;
	
	private Date created;
	
	private ActivityType activity;
	
	/**
	 * Applies to both tt1Distance and tt2Distance. Neither distance carries a unit of its own.
	 */
	private MeasurementUnitEnum distanceUnit;
	
	/**
	 * Boxed Double, so it stays null until it is set.
	 */
	private Double tt1Distance;
	
	private ActivityDuration tt1Duration;
	
	private Double tt2Distance;
	
	private ActivityDuration tt2Duration;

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

	public ActivityType getActivity() {
		return activity;
	}

	public void setActivity(ActivityType activity) {
		this.activity = activity;
	}

	public MeasurementUnitEnum getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(MeasurementUnitEnum distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public Double getTt1Distance() {
		return tt1Distance;
	}

	public void setTt1Distance(Double tt1Distance) {
		this.tt1Distance = tt1Distance;
	}

	public ActivityDuration getTt1Duration() {
		return tt1Duration;
	}

	public void setTt1Duration(ActivityDuration tt1Duration) {
		this.tt1Duration = tt1Duration;
	}

	public Double getTt2Distance() {
		return tt2Distance;
	}

	public void setTt2Distance(Double tt2Distance) {
		this.tt2Distance = tt2Distance;
	}

	public ActivityDuration getTt2Duration() {
		return tt2Duration;
	}

	public void setTt2Duration(ActivityDuration tt2Duration) {
		this.tt2Duration = tt2Duration;
	}

}
