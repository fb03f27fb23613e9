/*
 * Holds one entry of a weekly training template, with separate metric and imperial description
 * texts, and picks between them by unit when read. It is serializable and linked by weekTemplateId
 * and weekDayId.
 */
package au.com.ixmelix.android.triathlon.free.domain;

import java.io.Serializable;

public class ActivityTemplate implements Serializable {

	private static final long serialVersionUID = 6619749967968782857L;

	private Integer id;
	
	private String type;

	private String descriptionMetric;

	private String descriptionImperial;

	private Integer weekTemplateId;
	
	private Integer weekDayId;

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

	/**
	 * Matches against the enum constant name, so only the exact string "KMS" returns the metric
	 * text. Any other value, including "MILES" or the description "Kms", falls through to the
	 * imperial text. A null argument throws NullPointerException.
	 */
	public String getDescription(final String unitOfMeasurement) {

		if (unitOfMeasurement.equals(MeasurementUnitEnum.KMS.name())) {
			return getDescriptionMetric();
		} else {
			return getDescriptionImperial();
		}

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
	
	public Integer getWeekTemplateId() {
		return weekTemplateId;
	}

	public void setWeekTemplateId(Integer weekTemplateId) {
		this.weekTemplateId = weekTemplateId;
	}

	public Integer getWeekDayId() {
		return weekDayId;
	}

	public void setWeekDayId(Integer weekDayId) {
		this.weekDayId = weekDayId;
	}

}
