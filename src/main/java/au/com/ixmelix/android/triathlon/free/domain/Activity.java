package au.com.ixmelix.android.triathlon.free.domain;

import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;

import java.util.Date;

/**
 * A training session, either in a week of a training plan or off plan. A plan session carries its
 * week id in weekTemplateId; an off-plan session has none.
 */
public class Activity extends ActivityTemplate implements CalendarEvent {

	private static final long serialVersionUID = 2123244618570113756L;

	/**
	 * This is a Boolean that may be null, so unboxing it directly can throw.
	 */
	private Boolean completed;

	/**
	 * In the unit named by distanceUnit.
	 */
	private Double distance;

	/**
	 * The name of a MeasurementUnitEnum constant, or null.
	 */
	private String distanceUnit;

	private ActivityDuration duration;

	private String comments;

	/**
	 * The day of the session, returned as the CalendarEvent date.
	 */
	private Date eventDate;

	private RunningShoe runningShoe;

	/**
	 * The event held on this session's day, if any. It is attached by the screens and not stored
	 * with the activity.
	 */
	private Event event;

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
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

	public ActivityDuration getDuration() {
		return duration;
	}

	public void setDuration(ActivityDuration duration) {
		this.duration = duration;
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

	public RunningShoe getRunningShoe() {
		return runningShoe;
	}

	public void setRunningShoe(RunningShoe runningShoe) {
		this.runningShoe = runningShoe;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * Only plan sessions belong to a week, so a session without a week id is off plan.
	 */
	@Override
	public Boolean isPlanned() {
		// A plan session must keep its week id, or it will be counted as off plan.
		return getWeekTemplateId() != null;
	}

}
