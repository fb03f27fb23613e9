/*
 * Reads and writes events with their results and result legs through EventDao, either through
 * DaoTemplate callbacks or on a database the caller passes in. The one-argument finders and
 * saveOrUpdate wrap work in a callback run by the template, so only they need it; the no-argument
 * constructor leaves the template null and suits only the methods that take a database. Finders
 * assemble the graph event, then results, then legs; saveOrUpdate walks the same graph, inserting
 * rows without an id and updating the rest, and hands each parent id down to its children. delete
 * removes legs, then results, then the event.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.domain.DatePeriod;
import au.com.ixmelix.android.dao.DaoCallback;
import au.com.ixmelix.android.dao.DaoTemplate;
import au.com.ixmelix.android.triathlon.free.dao.EventDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;

import java.util.List;

public class EventService {
	private static final String TAG = "EventService";
	
	private EventDao eventDao;
	/**
	 * Null when built with the no-argument constructor; then only the overloads that receive a
	 * SQLiteDatabase can be used.
	 */
	private DaoTemplate daoTemplate;
	
	public EventService() {
		this.eventDao = new EventDao();
	}
	
	public EventService(Context context) {
		this.daoTemplate = new DaoTemplate(new DatabaseManager(context));
		this.eventDao = new EventDao();
	}
	
	public Event findEventByTrainingProgramId(final Integer trainingProgramId) {
		return (Event) this.daoTemplate.executeReadOnly(new DaoCallback() {
			@Override
			public Object execute(SQLiteDatabase db) {
				// Resolves to the two-argument overload through the extra SQLiteDatabase
				// parameter, so the lookup and assembly run on the template's database.
				return findEventByTrainingProgramId(trainingProgramId, db);
			}
		});
	}

	public Event findEventByTrainingProgramId(final Integer trainingProgramId, SQLiteDatabase db) {
		Log.d(TAG, String.format("Finding [table=event] by [trainingProgramId=%s]", trainingProgramId));
		Event event = this.eventDao.findEventByTrainingProgramId(trainingProgramId, db);
		// A missing event is returned as null, and no result or leg queries are made.
		if (event == null) {
			Log.d(TAG, String.format("Event not found by [trainingProgramId=%s]", trainingProgramId));
		} else {
			List<EventResult> eventResults = this.eventDao.findEventResultByEventId(event.getId(), db);
			for (EventResult eventResult : eventResults) {
				event.addEventResult(eventResult);
				List<EventResultLeg> eventResultLegs = this.eventDao.findEventResultLegsByEventResultId(eventResult.getId(), db);
				for (EventResultLeg eventResultLeg : eventResultLegs) {
					eventResult.addEventResultLeg(eventResultLeg);
				}
			}
			Log.d(TAG, String.format("Event found [table=event] [trainingProgramId=%s, event_id=%s, event_name=%s]", 
					trainingProgramId, event.getId(), event.getName()));
		}
		return event;
	}
	
	public Event findEventByActivityId(final Integer activityId) {
		return (Event) this.daoTemplate.executeReadOnly(new DaoCallback() {
			@Override
			public Object execute(SQLiteDatabase db) {
				// Same assembly as the two-argument finder by training program, but looked up by
				// activity id and written inline in the callback.
				Event event = eventDao.findEventByActivityId(activityId, db);
				if (event != null) {
					List<EventResult> eventResults = eventDao.findEventResultByEventId(event.getId(), db);
					for (EventResult eventResult : eventResults) {
						event.addEventResult(eventResult);
						List<EventResultLeg> eventResultLegs = eventDao.findEventResultLegsByEventResultId(eventResult.getId(), db);
						for (EventResultLeg eventResultLeg : eventResultLegs) {
							eventResult.addEventResultLeg(eventResultLeg);
						}
					}
				}
				return event;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<Event> findEventsByDatePeriod(final DatePeriod period) {
		return (List<Event>) this.daoTemplate.executeReadOnly(new DaoCallback() {
			@Override
			public Object execute(SQLiteDatabase db) {
				// Unlike the single-event finders, these events come back without results or legs
				// attached.
				return eventDao.findEventsByDatePeriod(period, db);
			}
		});
	}
	
	public Integer saveOrUpdate(final Event event) {
		return (Integer) this.daoTemplate.executeWrite(new DaoCallback() {
			@Override
			public Object execute(SQLiteDatabase db) {
				// The whole graph, event, results and legs, is saved through one executeWrite
				// callback on one database handle.
				return saveOrUpdate(event, db);
			}
		});
	}
	
	public Integer saveOrUpdate(Event event, SQLiteDatabase db) {
		Integer eventId;
		// An event with a null id is inserted, otherwise updated; whichever value the DAO returns
		// is written as the event id of every result below.
		if (event.getId() == null) {
			eventId = this.eventDao.insertEvent(event, db);
		} else {
			eventId = this.eventDao.updateEvent(event, db);
		}
		for (EventResult eventResult : event.getEventResults()) {
			// Set on every result, new or existing, so each result points at the event just saved.
			eventResult.setEventId(eventId);
			Integer eventResultId;
			if (eventResult.getId() == null) {
				eventResultId = this.eventDao.insertEventResult(eventResult, db);
			} else {
				eventResultId = this.eventDao.updateEventResult(eventResult, db);
			}
			for (EventResultLeg eventResultLeg : eventResult.getEventResultLegs()) {
				// The result id from the insert or update above becomes each leg's parent id,
				// mirroring how results get the event id.
				eventResultLeg.setEventResultId(eventResultId);
				if (eventResultLeg.getId() == null) {
					this.eventDao.insertEventResultLeg(eventResultLeg, db);
				} else {
					this.eventDao.updateEventResultLeg(eventResultLeg, db);
				}
			}
		}
		// Only the event id is returned to the caller; result and leg ids are not returned.
		return eventId;
	}
	
	/**
	 * Runs on the caller's database and deletes children before parents: legs are found through a
	 * subquery on event_result, so if results were deleted first the subquery would match nothing
	 * and the legs would stay. Deleting the event last leaves no result pointing at it.
	 */
	public void delete(Integer eventId, SQLiteDatabase db) {
		int numberOfEventResultLegsDeleted = db.delete(
				"event_result_leg", 
				"fk_event_result_id IN (select r._id from event_result r "
						+ "where r.fk_event_id=?)",
				new String[]{ eventId.toString() });
		Log.d(TAG, String.format("Deleted [table=event_result_leg] [numberOfEventResultLegsDeleted=%s, eventId=%s]", 
				numberOfEventResultLegsDeleted, eventId));
		
		int numberOfEventResultsDeleted = db.delete(
				"event_result", 
				"fk_event_id=?",
				new String[]{ eventId.toString() });
		Log.d(TAG, String.format("Deleted [table=event_result] [numberOfEventResultsDeleted=%s, eventId=%s]", 
				numberOfEventResultsDeleted, eventId));
		
		int numberOfEventsDeleted = db.delete(
				"event", 
				"_id=?",
				new String[]{ eventId.toString() });
		Log.d(TAG, String.format("Deleted [table=event] [numberOfEventsDeleted=%s, eventId=%s]", 
				numberOfEventsDeleted, eventId));
	}
}
