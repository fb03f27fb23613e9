/*
 * Moves triathlon events, their results and each result's legs between domain objects and three
 * SQLite tables: event, event_result and event_result_leg. Each table has insert, update, delete
 * and find methods that take the caller's SQLiteDatabase, so the class keeps no connection and
 * leaves opening, closing and transactions to the caller. Every write goes through an overloaded
 * populateContentValues, picked by the argument's static type, that builds the column values.
 * Every read goes through a populate method that turns the cursor's current row back into an
 * object. Results are found by fk_event_id and legs by fk_event_result_id, so a caller walks down
 * the hierarchy from event to result to leg.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import static java.lang.String.format;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.domain.DatePeriod;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state besides the log tag, so one instance can be shared and used against any database
 * passed in.
 */
public class EventDao {
    
    /**
     * Tag for most log lines; the delete methods log under getClass().getSimpleName() instead,
     * which gives the same text for this class but would differ in a subclass.
     */
    private final String TAG = "EventDao";
    
    /**
     * Needs no setup, because every method receives its database as an argument.
     */
    public EventDao(){
        
    }
    
    /**
     * Returns the new row id narrowed to int; SQLiteDatabase.insert returns -1 when the insert
     * fails, so the caller gets -1 in that case. Columns left out of the values take whatever the
     * table defines for them.
     */
    public Integer insertEvent(Event event, SQLiteDatabase database) {
        ContentValues eventValues = populateContentValues(event);
        Long eventId = database.insert("event", null, eventValues);

        // The stored date is epoch millis, so it is turned back into a Date for %tc; the null
        // check is needed because casting a missing value to Long and unboxing it would throw a
        // NullPointerException.
        Log.d(TAG, format("Inserting Event [fk_training_program_id=%s, fk_activity_id=%s, name=%s, " +
        		"event_date=%tc, sub_category=%s, registered_flag=%s, location=%s, website=%s, comments=%s]",
                eventValues.get("fk_training_program_id"),
                eventValues.get("fk_activity_id"),
                eventValues.get("name"),
                (eventValues.get("event_date") == null?null:new Date((Long)eventValues.get("event_date"))),
                eventValues.get("sub_category"),
                eventValues.get("registered_flag"),
                eventValues.get("location"),
                eventValues.get("website"),
                eventValues.get("comments")));

        return eventId.intValue();
    }
    
    /**
     * event.getId() must be non-null, since it is turned into the where argument. The method
     * returns the caller's id and not the row count, so an id with no row still comes back
     * unchanged, with rowsUpdated=0 only in the log. Columns left out by populateContentValues
     * (null training program, activity, date or sub category) keep their old values, because
     * update writes only the keys present.
     */
    public Integer updateEvent(Event event, SQLiteDatabase database) {
        ContentValues eventValues = populateContentValues(event);
        int rowsAffected = database.update("event", eventValues, "_id=?",
                new String[] { event.getId().toString() });
        Log.d(TAG, format("Updating Event [id=%s, fk_training_program_id=%s, fk_activity_id=%s, name=%s, " +
                "event_date=%s, sub_category=%s, registered_flag=%s, location=%s, website=%s, comments=%s, rowsUpdated=%s]",
                event.getId(),
                eventValues.get("fk_training_program_id"),
                eventValues.get("fk_activity_id"),
                eventValues.get("name"),
                (eventValues.get("event_date") == null?null:new Date((Long)eventValues.get("event_date"))),
                eventValues.get("sub_category"),
                eventValues.get("registered_flag"),
                eventValues.get("location"),
                eventValues.get("website"),
                eventValues.get("comments"),
                rowsAffected));
        
        return event.getId();
    }

    /**
     * Removes only the event row with this _id; result and leg rows that point at it are not
     * touched here. An id with no row deletes nothing and logs numberOfDeleted=0 without throwing.
     */
    public void deleteEvent(Integer eventId, SQLiteDatabase database) {
        int numberOfDeleted = database.delete("event", "_id=?",
                new String[] { eventId.toString() });

        Log.d(getClass().getSimpleName(), format("Deleted [table=%s] [numberOfDeleted=%s, _id=%s]", 
                "event", numberOfDeleted, eventId));
    }

    /**
     * The two foreign keys, the date and the sub category are added only when set, while name,
     * location, website and comments are always put, so a null there writes NULL. The sub category
     * is stored by enum name, so populateEvent must find that same name again through valueOf.
     */
    private ContentValues populateContentValues(Event event) {
        ContentValues values = new ContentValues();
        
        if (event.getTrainingProgramId() != null) {
            values.put("fk_training_program_id", event.getTrainingProgramId());
        }
        if (event.getActivityId() != null) {
            values.put("fk_activity_id", event.getActivityId());
        }
        values.put("name", event.getName());
        if (event.getEventDate() != null) {
            // Stored as epoch millis, for example a Date of 1000 ms after the epoch writes 1000,
            // which is what findEventsByDatePeriod compares against.
            values.put("event_date", event.getEventDate().getTime());
        }
        if (event.getSubCategory() != null) {
            values.put("sub_category", event.getSubCategory().name());            
        }
        // A null registered value is written as false, so the column always gets a Boolean;
        // Android binds a Boolean as 1 or 0, and populateEvent reads back only 1 as true.
        values.put("registered_flag", (event.getRegistered() == null? false : event.getRegistered()));
        values.put("location", event.getLocation());
        values.put("website", event.getWebsite());
        values.put("comments", event.getComments());
        return values;
    }

    /**
     * Returns null when no row matches, otherwise the event built from the first row.
     */
    public Event findEventById(Integer eventId, SQLiteDatabase database) {
        Log.d(TAG, format("Finding Event by Id=%s", eventId));
        Event event = null;
        Cursor cursor = database.rawQuery("select * from event where _id=?", new String[]{eventId.toString()});

        if (cursor.moveToFirst()) {
            event = populateEvent(cursor);
        } else {
            Log.d(TAG, String.format("Event Id=%s not found.", eventId));
        }

        // Closed on both the found and the not-found path so the cursor is released before
        // returning.
        cursor.close();
        return event;
    }

    /**
     * Only the first matching row is returned; with no order by, which row comes first when
     * several events share an activity is left to SQLite.
     */
    public Event findEventByActivityId(Integer activityId, SQLiteDatabase database) {
        Log.d(TAG, format("Finding Event by Activity Id=%s", activityId));

        Event event = null;
        Cursor cursor = database.rawQuery("select * from event where fk_activity_id=?",
                                          new String[] { activityId.toString() });

        if (cursor.moveToFirst()) {
            event = populateEvent(cursor);
        } else {
            Log.d(TAG, String.format("Event with ActivityId=%s not found.", activityId));
        }

        cursor.close();
        return event;
    }

    /**
     * Behaves like the activity lookup, returning the first match or null, but it logs nothing
     * when no row is found.
     */
    public Event findEventByTrainingProgramId(Integer trainingProgramId,
            SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding [event] by [fk_training_program_id=%s]",
                                 trainingProgramId));

        Event event = null;
        Cursor cursor = database.rawQuery("select * from event where fk_training_program_id=?",
                                          new String[] { trainingProgramId.toString() });

        if (cursor.moveToFirst()) {
            event = populateEvent(cursor);

        }

        cursor.close();
        return event;
    }

    /**
     * Returns every event whose stored date falls inside the period, with both ends included, as
     * an empty list and never null when none match. Rows with a NULL event_date never match, since
     * comparing NULL is not true.
     */
    public List<Event> findEventsByDatePeriod(DatePeriod datePeriod, SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding [events] by [start=%tc, end=%tc]", datePeriod.getStart(),
                                 datePeriod.getEnd()));
        List<Event> events = new ArrayList<Event>();

        // Bounds become epoch millis as strings so they compare against the millis written by
        // populateContentValues.
        String startAsString = Long.toString(datePeriod.getStart().getTime());
        String endAsString = Long.toString(datePeriod.getEnd().getTime());

        // The end bound is the first argument because the first placeholder is the upper limit;
        // for start=1000 and end=5000 the args are {"5000","1000"}, selecting 1000 <= event_date
        // <= 5000.
        Cursor cursor = database.rawQuery("select * from event e "
        								  + "where e.event_date <= ? and e.event_date >= ? ",
                new String[] { endAsString, startAsString });

        // moveToFirst is false on an empty cursor, so the loop is skipped and the empty list is
        // returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Event event = populateEvent(cursor);
                events.add(event);
                cursor.moveToNext();
            }
        }

        cursor.close();

        Log.d(TAG, String.format("Found [%s] [events] by [start=%tc, end=%tc]", events.size(),
                                 datePeriod.getStart(), datePeriod.getEnd()));
        return events;
    }
    

    /**
     * Reads the row the cursor is already on without moving it; callers position the cursor first.
     * Columns are looked up by name, which works with the select * queries above.
     */
    private Event populateEvent(Cursor cursor) {
        Event event = new Event();

        event.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // An event saved with no training program or activity id reads back with null there.
        int trainingProgramIdIndex = cursor.getColumnIndex("fk_training_program_id");
        event.setTrainingProgramId(cursor.isNull(trainingProgramIdIndex) ? null : cursor.getInt(trainingProgramIdIndex));
        int activityIdIndex = cursor.getColumnIndex("fk_activity_id");
        event.setActivityId(cursor.isNull(activityIdIndex) ? null : cursor.getInt(activityIdIndex));
        event.setName(cursor.getString(cursor.getColumnIndex("name")));
        // No isNull check guards this column, so the event always gets a Date object even when the
        // row has no date.
        event.setEventDate(new Date(cursor.getLong(cursor.getColumnIndex("event_date"))));
        
        String subCategory = cursor.getString(cursor.getColumnIndex("sub_category"));
        // A null or blank sub category leaves the field unset; a name not found in
        // MegathlonProduct.SubCategory makes valueOf throw IllegalArgumentException.
        if(StringUtils.isNotBlank(subCategory)){
            event.setSubCategory(MegathlonProduct.SubCategory.valueOf(subCategory));
        }
        // Only a stored 1 counts as registered; 0 or any other number reads as false.
        event.setRegistered(cursor.getInt(cursor.getColumnIndex("registered_flag")) == 1);
        event.setLocation(cursor.getString(cursor.getColumnIndex("location")));
        event.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        event.setComments(cursor.getString(cursor.getColumnIndex("comments")));

        return event;
    }
    
    /**
     * Returns the new row id, or -1 when insert fails. The logged eventResult.getId() is the
     * object's own id, which this method does not set; the new id is the first logged value.
     */
    public Integer insertEventResult(EventResult eventResult, SQLiteDatabase database) {
        ContentValues eventResultValues = populateContentValues(eventResult);
        Long id = database.insert("event_result", null, eventResultValues);
        
        Log.d(TAG, format("Inserting Event Result [id=%s, eventResult.id=%s, fk_event_id=%s, type=%s, " +
                "personal_best_flag=%s, overall_rank=%s, overall_rank_out_of=%s, age_division_rank=%s, " +
                "age_division_rank_out_of=%s, gender_rank=%s, gender_rank_out_of=%s]",
                id, eventResult.getId(), eventResultValues.get("fk_event_id"), eventResultValues.get("type"),
                eventResultValues.get("personal_best_flag"), eventResultValues.get("overall_rank"), 
                eventResultValues.get("overall_rank_out_of"), eventResultValues.get("age_division_rank"),
                eventResultValues.get("age_division_rank_out_of"), eventResultValues.get("gender_rank"),
                eventResultValues.get("gender_rank_out_of")));

        return id.intValue();
    }

    /**
     * eventResult.getId() must be non-null. The given id is returned whatever the row count is,
     * and a null type is left out of the values, so the stored type is kept.
     */
    public Integer updateEventResult(EventResult eventResult, SQLiteDatabase database) {
        ContentValues eventResultValues = populateContentValues(eventResult);
        int rowsAffected = database.update("event_result", eventResultValues,
                "_id=?", new String[] { eventResult.getId().toString() });
        Log.d(TAG, format("Updating Event Result [id=%s, fk_event_id=%s, type=%s, " +
                "personal_best_flag=%s, overall_rank=%s, overall_rank_out_of=%s, age_division_rank=%s, " +
                "age_division_rank_out_of=%s, gender_rank=%s, gender_rank_out_of=%s, rowsUpdated=%s]",
                eventResult.getId(), eventResultValues.get("fk_event_id"), eventResultValues.get("type"),
                eventResultValues.get("personal_best_flag"), eventResultValues.get("overall_rank"), 
                eventResultValues.get("overall_rank_out_of"), eventResultValues.get("age_division_rank"),
                eventResultValues.get("age_division_rank_out_of"), eventResultValues.get("gender_rank"),
                eventResultValues.get("gender_rank_out_of"), rowsAffected));
        
        return eventResult.getId();
    }

    /**
     * Deletes only the result row; leg rows with this fk_event_result_id are not touched here.
     */
    public void deleteEventResult(Integer eventResultId, SQLiteDatabase database) {
        int numberOfDeleted = database.delete("event_result", "_id=?",
                new String[] { eventResultId.toString() });

        Log.d(getClass().getSimpleName(),
                format("Deleted [table=%s] [numberOfDeleted=%s, _id=%s]", "event_result",
                       numberOfDeleted, eventResultId));
    }
    
    /**
     * fk_event_id, the personal best flag and all six rank values are always put, so a null among
     * them writes NULL; type is added only when set and is stored by enum name for valueOf on
     * read.
     */
    private ContentValues populateContentValues(EventResult eventResult) {
        ContentValues eventResultValues = new ContentValues();

        eventResultValues.put("fk_event_id", eventResult.getEventId());
        
        if (eventResult.getType() != null) {
            eventResultValues.put("type", eventResult.getType().name());
        }
        eventResultValues.put("personal_best_flag", eventResult.getPersonalBest());
        eventResultValues.put("overall_rank", eventResult.getOverallRank());
        eventResultValues.put("overall_rank_out_of", eventResult.getOverallRankOutOf());
        eventResultValues.put("age_division_rank", eventResult.getAgeDivisionRank());
        eventResultValues.put("age_division_rank_out_of", eventResult.getAgeDivisionRankOutOf());
        eventResultValues.put("gender_rank", eventResult.getGenderRank());
        eventResultValues.put("gender_rank_out_of", eventResult.getGenderRankOutOf());
        
        return eventResultValues;
    }
    
    /**
     * The finally block closes the cursor even when populateEventResult throws, for example on a
     * type name that valueOf rejects.
     */
    public EventResult findEventResultById(Integer eventResultId, SQLiteDatabase database) {
        Log.d(TAG, format("Finding Event Result by Id=%s", eventResultId));
        EventResult eventResult = null;
        Cursor cursor = database.rawQuery("select * from event_result where _id=?", new String[]{eventResultId.toString()});

        try {
            if (cursor.moveToFirst()) {
                eventResult = populateEventResult(cursor);
            }
        } finally {
            cursor.close();
        }
        return eventResult;
    }
    
    /**
     * Returns every result for the event, as an empty list when none exist; with no order by, the
     * list order is left to SQLite.
     */
    public List<EventResult> findEventResultByEventId(Integer eventId, SQLiteDatabase database) {
        Log.d(TAG, format("Finding Event Result by [fk_event_id=%s]", eventId));
        List<EventResult> results = new ArrayList<EventResult>();
        Cursor cursor = database.rawQuery("select * from event_result where fk_event_id=?",
                                          new String[] { eventId.toString() });
        
        try {
            if (cursor.moveToFirst()) {
                while(!cursor.isAfterLast()){
                    EventResult eventResult = populateEventResult(cursor);
                    results.add(eventResult);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        Log.d(TAG, format("Found [%s] event results for [fk_event_id=%s].", results.size(), eventId));
        return results;
    }
    
    private EventResult populateEventResult(Cursor cursor) {
        EventResult eventResult = new EventResult();

        eventResult.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        // getInt returns a primitive, so the event id and the ranks below never come back as null
        // even if the row holds NULL.
        eventResult.setEventId(cursor.getInt(cursor.getColumnIndex("fk_event_id")));
        // A null type column, left unset by insert when the type is null, reads back as null;
        // valueOf throws on a name no longer in EventResultType.
        String type = cursor.getString(cursor.getColumnIndex("type"));
        eventResult.setType(type == null ? null : EventResultType.valueOf(type));
        // Only a stored 1 reads as a personal best.
        eventResult.setPersonalBest(cursor.getInt(cursor.getColumnIndex("personal_best_flag")) == 1);
        eventResult.setOverallRank(cursor.getInt(cursor.getColumnIndex("overall_rank")));
        eventResult.setOverallRankOutOf(cursor.getInt(cursor.getColumnIndex("overall_rank_out_of")));
        eventResult.setAgeDivisionRank(cursor.getInt(cursor.getColumnIndex("age_division_rank")));
        eventResult.setAgeDivisionRankOutOf(cursor.getInt(cursor.getColumnIndex("age_division_rank_out_of")));
        eventResult.setGenderRank(cursor.getInt(cursor.getColumnIndex("gender_rank")));
        eventResult.setGenderRankOutOf(cursor.getInt(cursor.getColumnIndex("gender_rank_out_of")));
        return eventResult;
    }    
    
    /**
     * Returns the new leg id, or -1 when insert fails.
     */
    public Integer insertEventResultLeg(EventResultLeg eventResultLeg, SQLiteDatabase database) {
        ContentValues values = populateContentValues(eventResultLeg);
        Long id = database.insert("event_result_leg", null, values);
        
        Log.d(TAG, format("Inserting Event Result Leg Activity [id=%s, fk_event_result_id=%s, " +
                "activity_type=%s,hour_duration=%s, minute_duration=%s, second_duration=%s, " +
                "distance=%s, distance_unit=%s, comments=%s, personal_best_flag=%s]", 
                id, values.get("fk_event_result_id"), 
                values.get("activity_type"),
                values.get("hour_duration"), values.get("minute_duration"),values.get("second_duration"),
                values.get("distance"), values.get("distance_unit"), values.get("comments"),
                values.get("personal_best_flag")));

        return id.intValue();
    }

    /**
     * eventResultLeg.getId() must be non-null. A null duration or activity type leaves those
     * columns out, so an update keeps the stored hours, minutes, seconds or type.
     */
    public Integer updateEventResultLeg(EventResultLeg eventResultLeg, SQLiteDatabase database) {
        ContentValues values = populateContentValues(eventResultLeg);
        int rowsAffected = database.update("event_result_leg", values,
                "_id=?", new String[] { eventResultLeg.getId().toString() });
        Log.d(TAG, format("Updating Event Result Leg Activity [id=%s, fk_event_result_id=%s, " +
                "activity_type=%s,hour_duration=%s, minute_duration=%s, second_duration=%s, " +
                "distance=%s, distance_unit=%s, comments=%s, personal_best_flag=%s, rowsAffected=%s]", 
                eventResultLeg.getId(), values.get("fk_event_result_id"), 
                values.get("activity_type"),
                values.get("hour_duration"), values.get("minute_duration"),values.get("second_duration"),
                values.get("distance"), values.get("distance_unit"), values.get("comments"),
                values.get("personal_best_flag"), rowsAffected));
        
        return eventResultLeg.getId();
    }
    
    /**
     * Deletes one leg row by _id; an id with no row logs numberOfDeleted=0.
     */
    public void deleteEventResultLeg(Integer eventResultLegId, SQLiteDatabase database) {
        int numberOfDeleted = database.delete("event_result_leg", "_id=?",
                                              new String[] { eventResultLegId.toString() });

        Log.d(getClass().getSimpleName(),
                                                                format("Deleted [table=%s] [numberOfDeleted=%s, _id=%s]", 
                                                                        "event_result_leg", numberOfDeleted,
                                                                        eventResultLegId));
    }

    /**
     * fk_event_result_id, distance, distance unit, comments and personal best are always put, so a
     * null there writes NULL. The activity type is stored by enum name, which
     * populateEventResultLeg passes to valueOf.
     */
    private ContentValues populateContentValues(EventResultLeg eventResultLeg) {
        ContentValues values = new ContentValues();
        
        values.put("fk_event_result_id", eventResultLeg.getEventResultId());
        if (eventResultLeg.getActivityType() != null) {
            values.put("activity_type", eventResultLeg.getActivityType().name());
        }
        // the duration columns are only set when a duration is present
        ActivityDuration duration = eventResultLeg.getDuration();
        if ( duration != null ) {
            values.put("hour_duration", duration.getHour());
            values.put("minute_duration", duration.getMinute());
            values.put("second_duration", duration.getSecond());
        }
        values.put("distance", eventResultLeg.getDistance());
        values.put("distance_unit", eventResultLeg.getDistanceUnit());
        values.put("comments", eventResultLeg.getComments());
        values.put("personal_best_flag", eventResultLeg.getPersonalBest());
        
        return values;
    }

    /**
     * Returns null when no leg matches; the finally block closes the cursor even if populating
     * throws.
     */
    public EventResultLeg findEventResultLegById(Integer eventResultLegId, SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding Event Result Leg by Id=%s", eventResultLegId));

        EventResultLeg eventResultLeg = null;
        Cursor cursor = database.rawQuery("select * from event_result_leg where _id=?",
                                          new String[] { eventResultLegId.toString() });

        try {
            if (cursor.moveToFirst()) {
                eventResultLeg = populateEventResultLeg(cursor);
            }
        } finally {
            cursor.close();
        }
        return eventResultLeg;
    }

    /**
     * Returns all legs of the result, as an empty list when none exist; with no order by, their
     * order is left to SQLite.
     */
    public List<EventResultLeg> findEventResultLegsByEventResultId(Integer eventResultId,
            SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding Event Result Legs by [fk_event_result_id=%s]",
                                 eventResultId));

        List<EventResultLeg> results = new ArrayList<EventResultLeg>();

        Cursor cursor = database.rawQuery("select * from event_result_leg where fk_event_result_id=?",
                                          new String[] { eventResultId.toString() });

        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    EventResultLeg eventResultLeg = populateEventResultLeg(cursor);
                    results.add(eventResultLeg);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }
        Log.d(TAG, String.format("Found [%s] event result legs for [fk_event_result_id=%s].",
                                 results.size(), eventResultId));
        return results;
    }
    
    private EventResultLeg populateEventResultLeg(Cursor cursor) {
        EventResultLeg eventResultLeg = new EventResultLeg();

        eventResultLeg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        eventResultLeg.setEventResultId(cursor.getInt(cursor.getColumnIndex("fk_event_result_id")));
        // A null activity_type, left unset when the leg has no activity type, reads back as null;
        // valueOf throws on an unknown one.
        String activityType = cursor.getString(cursor.getColumnIndex("activity_type"));
        eventResultLeg.setActivityType(activityType == null ? null : ActivityType.valueOf(activityType));
        
        // The three parts are read through getInt, which returns primitives, so none of them is
        // null after autoboxing.
        Integer hourDuration = cursor.getInt(cursor.getColumnIndex("hour_duration"));
        Integer minuteDuration = cursor.getInt(cursor.getColumnIndex("minute_duration"));
        Integer secondDuration = cursor.getInt(cursor.getColumnIndex("second_duration"));
        
        // A duration object is always built, so a leg saved without a duration reads back with a
        // non-null duration, unlike the object that was inserted.
        eventResultLeg.setDuration(new ActivityDuration(hourDuration, minuteDuration, secondDuration));
        // getDouble returns a primitive, so the distance always comes back as a number even when
        // the stored value is NULL.
        eventResultLeg.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        eventResultLeg.setDistanceUnit(cursor.getString(cursor.getColumnIndex("distance_unit")));
        eventResultLeg.setComments(cursor.getString(cursor.getColumnIndex("comments")));
        // Only a stored 1 reads as a personal best; any other number reads as false.
        eventResultLeg.setPersonalBest(cursor.getInt(cursor.getColumnIndex("personal_best_flag")) == 1);

        return eventResultLeg;
    }
}
