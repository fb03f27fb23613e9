/*
 * Reads and writes rows of the off_plan_activity table as Activity objects. Each operation that
 * takes a database leaves it open, so several calls can share one connection or transaction. Most
 * operations also have a companion that opens a database from the DatabaseManager, delegates to
 * that form and closes it in a finally block. Every query sends its cursor rows through
 * populateActivity, while insert and update build ContentValues from the same activity fields. The
 * no-argument constructor leaves the manager unset, so on such an instance only the methods that
 * take a database can be called.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffPlanActivityDao {
	/**
	 * Source of connections for the overloads that open and close their own database; it stays
	 * null after the no-argument constructor.
	 */
	private DatabaseManager databaseManager;

	public OffPlanActivityDao() {
		
	}
	
	public OffPlanActivityDao(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	/**
	 * Opens a readable database just for this lookup and closes it even when the query throws; the
	 * result comes from the overload below.
	 */
	public Activity findById(Integer id) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findById(id, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns a blank Activity rather than null when no row has the id, so a miss cannot be
	 * detected with a null check; the id must be non-null because toString is called on it.
	 */
	public Activity findById(Integer id, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), String.format(
				"Finding Off the plan activities by Id=%s", id));

		Activity activity = new Activity();
		Cursor c = db
				.rawQuery("select * from off_plan_activity where _id=?",
						new String[] { id.toString() });
		if (c.moveToFirst()) {
			activity = populateActivity(c);
		}
		c.close();
		return activity;
	}
	
	/**
	 * Find off the plan activities by Running Shoe ID.
	 * @param runningShoeId Running Shoe Id
	 */
	public List<Activity> findByRunningShoe(Integer runningShoeId, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), String.format(
				"Finding Off the plan Activities by Running Shoe Id[runningShoeId=%s]", runningShoeId));

		List<Activity> activities = new ArrayList<Activity>();
		// Rows whose fk_running_shoe_id is NULL never match "= ?", so only activities attributed
		// to this shoe come back, and an empty list is returned when there are none.
		Cursor c = db
				.rawQuery("select a.* from off_plan_activity a where a.fk_running_shoe_id = ? ",
						new String[] {runningShoeId.toString() });
		// moveToFirst is false on an empty result, so the loop only runs when at least one row
		// exists, and it stops once the cursor passes the last row.
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {		
				Activity activity = populateActivity(c);
				activities.add(activity);
				c.moveToNext();
			}
		}
		c.close();
		return activities;
	}	
	
	public List<Activity> findByReferenceDates(Date start, Date end) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findByReferenceDates(start, end, db);			
		} finally {
			db.close();
		}
	}

	/**
	 * Find off the plan activities by Event Date between Starting Date and Ending Date.
	 * @param start Start date
	 * @param end End date
	 */
	public List<Activity> findByReferenceDates(Date start, Date end, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), String.format(
				"Finding Off the plan Activities by Reference Date[start=%tc, end=%tc]", start, end));

		// Dates are compared as epoch milliseconds, the same form insertActivity stores through
		// getTime, and are bound to the query as strings.
		String sStart = Long.toString(start.getTime());
		String sEnd   = Long.toString(end.getTime());
		List<Activity> activities = new ArrayList<Activity>();
		// Both bounds are inclusive, and the end is bound first to match the placeholder order:
		// with start=1000 and end=2000, rows at 1000, 1500 and 2000 match but 2001 does not.
		Cursor c = db
				.rawQuery("select a.* from off_plan_activity a where a.event_date <= ? and a.event_date >= ? ",
						new String[] {sEnd, sStart });
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {		
				Activity activity = populateActivity(c);
				activities.add(activity);
				c.moveToNext();
			}
		}
		c.close();
		return activities;
	}	
	
	public void insertActivity(Activity activity) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			insertActivity(activity, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * The id is not put, so the table assigns it, and the new row id is not copied back onto the
	 * activity object.
	 */
	public void insertActivity(Activity activity, SQLiteDatabase db) {

		ContentValues cv = new ContentValues();
		cv.put("type", activity.getType());
		cv.put("description_metric", activity.getDescriptionMetric());
		cv.put("description_imperial", activity.getDescriptionImperial());
		cv.put("completed", activity.getCompleted());
		ActivityDuration duration = activity.getDuration();
		// Without a duration, the three duration columns are left out of the insert and take their
		// column defaults.
		if (duration != null) {
			cv.put("hour_duration",
			       duration.getHour());
			cv.put("minute_duration",
					duration.getMinute());
			cv.put("second_duration",
					duration.getSecond());
		}
		cv.put("distance",
				activity.getDistance());
		cv.put("distance_unit",
				activity.getDistanceUnit());
		cv.put("comments", activity.getComments());

		// Only when Running Shoe attributed.
		if (activity.getRunningShoe() != null) {
			cv.put("fk_running_shoe_id", activity.getRunningShoe().getId());			
		}
		
		// A null event date leaves event_date out of the insert.
		if (activity.getEventDate() != null) {
			cv.put("event_date", activity.getEventDate().getTime());
		}

		db.insert("off_plan_activity", null, cv);
		Log.d(getClass().getSimpleName(), String.format("Inserting activity values[%s]", cv));
	}

	/**
	 * Maps the cursor's current row onto a new Activity by looking up each column by name, so it
	 * works with both select * and a.* as long as every column named here is present; the cursor
	 * is not moved.
	 */
	private Activity populateActivity(Cursor c) {
		Activity activity = new Activity();
		activity.setId(c.getInt(c.getColumnIndex("_id")));
		activity.setType(c.getString(c.getColumnIndex("type")));
		activity.setDescriptionMetric(c.getString(c
				.getColumnIndex("description_metric")));
		activity.setDescriptionImperial(c.getString(c
				.getColumnIndex("description_imperial")));

		// completed is true only when the stored value is 1; any other value, including 0, gives
		// false.
		activity.setCompleted(c.getInt(c.getColumnIndex("completed")) == 1 ? true : false);
		Integer hourDuration = c.getInt(c.getColumnIndex("hour_duration"));
		Integer minuteDuration = c.getInt(c.getColumnIndex("minute_duration"));
		Integer secondDuration = c.getInt(c.getColumnIndex("second_duration"));
		// A duration object is always attached, so activities read back never have a null
		// duration, even though insert and update accept one.
		activity.setDuration(new ActivityDuration(hourDuration, minuteDuration, secondDuration));
		activity.setDistance(c.getDouble(c.getColumnIndex("distance")));
		activity.setDistanceUnit(c.getString(c
				.getColumnIndex("distance_unit")));
		activity.setComments(c.getString(c.getColumnIndex("comments")));
		// The stored epoch milliseconds become the Date again.
		activity.setEventDate(new Date(c.getLong(c.getColumnIndex("event_date"))));
		// A NULL foreign key means no Running Shoe attributed.
		int runningShoeIndex = c.getColumnIndex("fk_running_shoe_id");
		Integer runningShoeId = c.isNull(runningShoeIndex) ? null : c.getInt(runningShoeIndex);
		// Only the shoe's id is filled in, because no join to the shoe table is made; its other
		// fields stay unset.
		if (runningShoeId!= null) {
			RunningShoe runningShoe = new RunningShoe();
			runningShoe.setId(runningShoeId);
			activity.setRunningShoe(runningShoe);
		}
		
		return activity;
	}
	
	public void deleteActivity(Integer activityId) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			deleteActivity(activityId, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * A missing id deletes nothing and raises no error; the logged count is then 0.
	 */
	public void deleteActivity(Integer activityId, SQLiteDatabase db) {
		int numberOfActivitiesDeleted = db.delete(
				"off_plan_activity", "_id=?",
				new String[] { activityId.toString() });

		Log.d(getClass().getSimpleName(), String.format(
				"Activity delete performed [numberOfActivitiesDeleted=%s, activityId=%s]",
				numberOfActivitiesDeleted, activityId));		
	}
	
	public void updateActivity(Activity activity) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			updateActivity(activity, db);
		} finally {
			db.close();
		}		
	}

	/**
	 * Rewrites the row with the activity's id, which must be non-null. Unlike insert, a missing
	 * running shoe explicitly clears the foreign key, while a null duration or event date leaves
	 * those stored columns unchanged.
	 */
	public void updateActivity(Activity activity, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), String.format("Updating Off Plan Activity Id[%s]", activity.getId()));

		ContentValues cv = new ContentValues();
		cv.put("type", activity.getType());
		cv.put("completed", activity.getCompleted());
		cv.put("description_metric", activity.getDescriptionMetric());
		cv.put("description_imperial", activity.getDescriptionImperial());
		ActivityDuration duration = activity.getDuration();
		if (duration != null) {
			cv.put("hour_duration", duration.getHour());
			cv.put("minute_duration", duration.getMinute());
			cv.put("second_duration", duration.getSecond());
		}
		cv.put("distance", activity.getDistance());
		cv.put("distance_unit", activity.getDistanceUnit());
		cv.put("comments", activity.getComments());
		if (activity.getRunningShoe() != null) {
			cv.put("fk_running_shoe_id", activity.getRunningShoe().getId());	
		} else {
			cv.putNull("fk_running_shoe_id");
		}
		
		if (activity.getEventDate() != null) {
			cv.put("event_date", activity.getEventDate().getTime());
		}

		// When no row has the id, nothing changes and the affected count is not checked.
		db.update("off_plan_activity", cv, "_id=?", new String[]{  activity.getId().toString() });

	}
}
