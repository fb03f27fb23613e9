package au.com.ixmelix.android.triathlon.free.service.totalizer;

import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

/**
 * Running totals of the sessions of one activity type (or of all of them): distance, duration in
 * milliseconds and number of sessions. Totals start at zero so they can be added to at once.
 */
public class TotalRecord {

    private Double distance = 0.0;

    /**
     * Milliseconds, so one hour is 3 600 000.
     */
    private Long duration = 0L;

    /**
     * No default unit: null until set, unlike the totals.
     */
    private MeasurementUnitEnum distanceUnit;

    private Integer numberOfSessions = 0;

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public MeasurementUnitEnum getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(MeasurementUnitEnum distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * There is no setter, so the count only rises from 0 by one per incrementNumberOfSessions
     * call.
     */
    public Integer getNumberOfSessions() {
        return numberOfSessions;
    }

    public void incrementNumberOfSessions() {
        numberOfSessions++;
    }

}
