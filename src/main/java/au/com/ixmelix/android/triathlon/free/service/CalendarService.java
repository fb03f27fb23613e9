/*
 * Builds one list of calendar entries for a week from several stores, all read through one
 * readable database that is closed when done. Entries are appended in a fixed order: completed
 * training-program activities, completed off-plan activities, events with their results and legs
 * attached, then body metrics. Activities of the no-training or triathlon-day types, and
 * activities whose event date falls outside the period, are dropped. Program activities are
 * fetched twice, by the week's start date and by its end date, and ids from the first pass stop
 * the second pass from adding the same activity again.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.activity.domain.DatePeriod;
import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.dao.EventDao;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarService {
	private DatabaseManager databaseManager;
	private TrainingProgramDao trainingProgramDao;
	private OffPlanActivityDao offPlanActivityDao;
	private EventDao eventDao;
	private BodyMetricDao bodyMetricDao;
	
	public CalendarService(Context context) {
		this.databaseManager = new DatabaseManager(context);
		this.trainingProgramDao = new TrainingProgramDao();
		this.offPlanActivityDao = new OffPlanActivityDao();
		this.eventDao = new EventDao();
		this.bodyMetricDao = new BodyMetricDao();
	}
	
	/**
	 * The list is ordered by source, not by date; Activity, Event and BodyMetric all go into it as
	 * CalendarEvent.
	 */
	public List<CalendarEvent> findEventsForWeekPeriod(final DatePeriod weekDatePeriod) {
		List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
		// Holds ids of activities added in the first pass; it is read only by the second pass.
		Set<Integer> collatedIds = new HashSet<Integer>();
		SQLiteDatabase database = databaseManager.getReadableDatabase();		
		try {
			// programmed activities found by the start of the week
			List<Activity> activities = trainingProgramDao.
					findActivitiesByDateReference(weekDatePeriod.getStart(), database);
			for (Activity activity : activities) {
				if (DateUtils.between(activity.getEventDate(), 
						weekDatePeriod.getStart(), 
						weekDatePeriod.getEnd())) {
					// filter out days which are not programmed training sessions
					// and only keep completed activities
					if (!ActivityType.isNoTraining(activity.getType()) && 
							!ActivityType.isTriathlonDay(activity.getType()) &&
							activity.getCompleted()) {
						calendarEvents.add(activity);
						// Only ids actually added are recorded; an activity rejected here by type
						// or completion reaches the same filter in the second pass and is rejected
						// again.
						collatedIds.add(activity.getId());
					}
				}
			}
			
			// programmed activities found by the end of the week, skipping those already added
			activities = trainingProgramDao.
					findActivitiesByDateReference(weekDatePeriod.getEnd(), database);
			for (Activity activity : activities) {
				// The collatedIds check stops an activity returned by both the start-date and
				// end-date lookups from appearing twice.
				if (!collatedIds.contains(activity.getId()) && DateUtils.between(activity.getEventDate(), 
						weekDatePeriod.getStart(), 
						weekDatePeriod.getEnd())) {
					// filter out days which are not programmed training sessions
					// and only keep completed activities
					if (!ActivityType.isNoTraining(activity.getType()) && 
							!ActivityType.isTriathlonDay(activity.getType()) &&
							activity.getCompleted()) {
						calendarEvents.add(activity);
					}
				}
			}
			
			// find all non-programmed sessions
			List<Activity> nonTrainingProgramActivities = offPlanActivityDao.
					findByReferenceDates(weekDatePeriod.getStart(), weekDatePeriod.getEnd(), database);
			// Although the DAO is queried with the same dates, each row is checked again against
			// the period and filtered by type and completion like program activities.
			for (Activity activity : nonTrainingProgramActivities) {
				// filter out days where there was no training
				if (DateUtils.between(activity.getEventDate(),
						weekDatePeriod.getStart(), 
						weekDatePeriod.getEnd())) {
					if (!ActivityType.isNoTraining(activity.getType()) && 
							!ActivityType.isTriathlonDay(activity.getType()) &&
							activity.getCompleted()) {
						calendarEvents.add(activity);
					}
				}
			}
			
			// find all training program or non-training program events
			List<Event> events = eventDao.findEventsByDatePeriod(weekDatePeriod, database);
			// Events are added unfiltered, then each is filled with its results and each result
			// with its legs, which costs one query per event and one per result.
			for (Event event : events) {
				calendarEvents.add(event);
				List<EventResult> eventResults = eventDao.findEventResultByEventId(event.getId(), database);
				for (EventResult eventResult : eventResults) {
					event.addEventResult(eventResult);
					List<EventResultLeg> eventResultLegs = eventDao.findEventResultLegsByEventResultId(eventResult.getId(), database);
					for (EventResultLeg eventResultLeg : eventResultLegs) {
						eventResult.addEventResultLeg(eventResultLeg);
					}
				}
			}
			
			// find all body metrics for the calendar period
			List<BodyMetric> bodyMetrics = bodyMetricDao.findByReferenceDates(
					weekDatePeriod.getStart(), weekDatePeriod.getEnd(), database);
			// Body metrics are added as the DAO returns them, with no date or type filter applied
			// here.
			calendarEvents.addAll(bodyMetrics);
		} finally {
			// Closing in finally releases the database even when a DAO call throws; the list is
			// returned only when every step succeeded.
			database.close();
		}
		return calendarEvents;
	}
}
