/*
 * Carries a calculation's outcome from TrainingFatigueCalculatorService: a formatted fatigue rate
 * with a flag saying whether it applies, the activity type, and rows of distance, time and speed.
 * calculate fills it, sorts its rows in place, then calls log to write it to the Android log.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

import android.util.Log;

import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TrainingFatigueResult
 */
public final class TrainingFatigueResult implements Serializable {

    private static final long serialVersionUID = 5718524163990787031L;

    private final String TAG = TrainingFatigueResult.class.getSimpleName();

    /**
     * Formatted number followed by a percent sign; remains null when calculate sets
     * fatigueRateNotApplicable to true.
     */
    private String fatigueRate;
    private Boolean fatigueRateNotApplicable;						

    private ActivityType activityType;

    private List<TrainingFatigueResultRow> rows = new ArrayList<TrainingFatigueResultRow>();

    public Boolean getFatigueRateNotApplicable() {
        return fatigueRateNotApplicable;
    }

    public void setFatigueRateNotApplicable(Boolean fatigueRateNotApplicable) {
        this.fatigueRateNotApplicable = fatigueRateNotApplicable;
    }

    public String getFatigueRate() {
	return fatigueRate;
    }

    public void setFatigueRate(final String fatigueRate) {
	this.fatigueRate = fatigueRate;
    }

    /**
     * Returns the live list, not a copy, so calculate's sort reorders the result's own rows.
     */
    public List<TrainingFatigueResultRow> getRows() {
	return rows;
    }

    public void setRows(final List<TrainingFatigueResultRow> rows) {
	this.rows = rows;
    }

    public void addRow(final TrainingFatigueResultRow row) {
	rows.add(row);
    }

    public ActivityType getActivityType() {
	return activityType;
    }

    public void setActivityType(ActivityType activityType) {
	this.activityType = activityType;
    }

    /**
     * Writes two info lines under TAG: the rate, then every row's distance, time and speed in
     * brackets on one line.
     */
    public void log() {

	Log.i(TAG, String.format("FatigueRate=%s", this.fatigueRate) );

	final StringBuffer buffer = new StringBuffer();
	for (TrainingFatigueResultRow row : rows) {

	    buffer.append(String.format("[distance=%s, ", row.getDistance()));
	    buffer.append(String.format("time=%s, ", row.getTime()));
	    buffer.append(String.format("speed=%s] ", row.getSpeed()));


	}
	Log.i(TAG, String.format("Rows [%s]", buffer.toString() ));

    }

}
