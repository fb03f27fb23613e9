package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;
import au.com.ixmelix.android.triathlon.free.exception.DuplicateMetricException;
import au.com.ixmelix.android.triathlon.free.exception.FutureMetricException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Access Object (Dao) that exposes database CRUD abstraction methods specific for the Body Metrics
 */
public class BodyMetricDao {

	/**
	 * Fully qualified class name, used only for the error logs; the other logs use the simple
	 * name.
	 */
	private static final String TAG = BodyMetricDao.class.getName();

	private DatabaseManager databaseManager;

	public BodyMetricDao() {
	}
	public BodyMetricDao(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	/**
	 * Finds the Body Weight measurement for a provided reference date
	 * @param referenceDate
	 * @return Body Weight measurement for a provided reference date
	 */
	public BodyMetric findWeightByDate(Date referenceDate) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findByDateAndType(referenceDate, BodyMetricType.WEIGHT.getType(), db);
		} finally {
			db.close();
		}

	}

	/**
	 * Finds the Body Metric of a provided type for a provided reference date using provided database connection
	 * @param referenceDate
	 * @param type
	 * @return Body Metric for a provided reference date and type, or empty BodyMetric object if not found
	 */
	public BodyMetric findByDateAndType(Date referenceDate, String type, SQLiteDatabase db) {
		Log.d(this.getClass().getSimpleName(),
				String.format("Finding Body Weight Metric by Date=%tc", referenceDate));

		// An empty BodyMetric rather than null comes back when nothing matches, so callers test
		// getId for null to detect absence.
		BodyMetric bodyMetric = new BodyMetric();

		// event_date holds epoch milliseconds, so this is an exact match: a date differing by one
		// millisecond, or only by time of day, finds no row.
		Cursor cursor = db.rawQuery("select * from body_metric where type=? and event_date=? order by event_date desc ",
				new String[]{type, Long.toString(referenceDate.getTime())});

		if(cursor.moveToFirst()) {
			bodyMetric = populateBodyMetric(cursor);
		}

		cursor.close();

		return bodyMetric;
	}

	/**
	 * Returns latest Body Weight measurements
	 * @param limit
	 * @return List of latest Body Weight measurements
	 */
	public List<BodyMetric> findLastWeightMeasurements(int limit) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findAllWeightMeasurements(db, limit);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns a list of latest Body Weight measurements before a provided date, which is excluded
	 * @param lastEventDate
	 * @param limit
	 * @return List of latest Body Weight measurements before a provided date, which is excluded
	 */
	public List<BodyMetric> findAllWeightMeasurements(Date lastEventDate, int limit) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			if(lastEventDate == null) {
				return findAllWeightMeasurements(db, limit);
			} else {
				return findAllWeightMeasurements(db, lastEventDate, limit);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Finds latest Body Weight measurements using provided database connection
	 * @param db
	 * @param limit
	 * @return List of latest Body Weight measurements
	 */
	public List<BodyMetric> findAllWeightMeasurements(SQLiteDatabase db, int limit) {
		Log.d(this.getClass().getSimpleName(), String.format("Finding All Body Weight Measurements"));

		// Newest first; with limit 5 and eight weights stored, the five most recent come back.
		Cursor cursor = db.rawQuery("select * from body_metric where type=? order by event_date desc LIMIT ?",
				new String[] {BodyMetricType.WEIGHT.getType(), String.valueOf(limit)});

		List<BodyMetric> bodyMetrics = new ArrayList<BodyMetric>();

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				BodyMetric bodyMetric = populateBodyMetric(cursor);
				bodyMetrics.add(bodyMetric);
				cursor.moveToNext();
			}
		}

		cursor.close();

		return bodyMetrics;
	}

	/**
	 * Finds latest Body Weight measurements before a provided date using provided database connection
	 * @param db
	 * @param lastEventDate
	 * @param limit
	 * @return List of latest Body Weight measurements before a provided date
	 */
	public List<BodyMetric> findAllWeightMeasurements(SQLiteDatabase db, Date lastEventDate, int limit) {
		Log.d(this.getClass().getSimpleName(), String.format("Finding All Body Weight Measurements"));
		String lastEventDateAsString = Long.toString(lastEventDate.getTime());

		// The strict less-than drops the row at lastEventDate itself, so passing the oldest date
		// of one page fetches the page before it.
		Cursor cursor = db.rawQuery("select * from body_metric where type=? and event_date<? order by event_date desc LIMIT ?",
				new String[] {BodyMetricType.WEIGHT.getType(), lastEventDateAsString, String.valueOf(limit)});

		List<BodyMetric> bodyMetrics = new ArrayList<BodyMetric>();

		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				BodyMetric bodyMetric = populateBodyMetric(cursor);
				bodyMetrics.add(bodyMetric);
				cursor.moveToNext();
			}
		}

		cursor.close();

		return bodyMetrics;
	}

	/**
	 * Finds Body Metric object by primary key using open database connection
	 * @param id
	 * @param db
	 * @return BodyMetric object for a provided primary key or empty BodyMetric object if not found
	 */
	public BodyMetric findById(Integer id, SQLiteDatabase db) {
		Log.d(this.getClass().getSimpleName(), String.format("Finding Body Metric by Id=%s", id));

		BodyMetric bodyMetric = new BodyMetric();

		Cursor cursor = db.rawQuery("select * from body_metric where _id=?", new String[]{id.toString()});

		if(cursor.moveToFirst()) {
			bodyMetric = populateBodyMetric(cursor);
		}

		cursor.close();

		return bodyMetric;
	}

	/**
	 * Finds Body Metric object by primary key
	 * @param id
	 * @return BodyMetric object for a provided primary key or empty BodyMetric object if not found
	 */
	public BodyMetric findById(Integer id) {

		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findById(id, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Retrieves Body Weight measurements for a provided date range
	 * @param startDate
	 * @param endDate
	 * @return List of Body Weight measurements for a provided date range
	 */
	public List<BodyMetric> findWeightByDateRange(Date startDate, Date endDate) {

		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findByTypeAndReferenceDates(startDate, endDate, BodyMetricType.WEIGHT.getType(), db);
		} finally {
			db.close();
		}

	}

	/**
	 * Retrieves Body Metrics of a provided type for a provided date range using provided database connection
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @return List of Body Metrics of a provided type for a provided date range using provided database connection
	 */
	public List<BodyMetric> findByTypeAndReferenceDates(Date startDate, Date endDate, String type, SQLiteDatabase db) {
		Log.d(this.getClass().getSimpleName(),
				String.format("Finding Body Metrics by Reference Date[start=%tc, end=%tc] and Type %s", startDate, endDate, type));

		String startDateAsString = Long.toString(startDate.getTime());
		String endDateAsString = Long.toString(endDate.getTime());

		List<BodyMetric> bodyMetrics = new ArrayList<BodyMetric>();

		// Both bounds are inclusive: a start of 1000 ms and an end of 2000 ms returns rows at 1000
		// and at 2000.
		Cursor cursor = db.rawQuery("select a.* from body_metric a where a.type=? and a.event_date <= ? and a.event_date >= ? order by event_date desc ",
				new String[]{type, endDateAsString, startDateAsString});
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				BodyMetric bodyMetric = populateBodyMetric(cursor);
				bodyMetrics.add(bodyMetric);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return bodyMetrics;
	}

	/**
	 * Finds Body Metric by reference dates
	 * @param startDate
	 * @param endDate
	 * @return List of Body Metric by reference dates
	 */
	public List<BodyMetric> findByReferenceDates(Date startDate, Date endDate) {

		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findByReferenceDates(startDate, endDate, db);
		} finally {
			db.close();
		}

	}
	/**
	 * Finds Body Metric by reference dates using provided database connection
	 * @param startDate
	 * @param endDate
	 * @return List of Body Metric by reference dates using provided database connection
	 */
	public List<BodyMetric> findByReferenceDates(Date startDate, Date endDate, SQLiteDatabase db) {
		Log.d(this.getClass().getSimpleName(),
				String.format("Finding Body Metrics by Reference Date[start=%tc, end=%tc]", startDate, endDate));

		String startDateAsString = Long.toString(startDate.getTime());
		String endDateAsString = Long.toString(endDate.getTime());

		List<BodyMetric> bodyMetrics = new ArrayList<BodyMetric>();

		// Same inclusive range as above but across all metric types.
		Cursor cursor = db.rawQuery("select a.* from body_metric a where a.event_date <= ? and a.event_date >= ? order by event_date desc ",
				new String[]{endDateAsString, startDateAsString});
		if(cursor.moveToFirst()) {
			while(!cursor.isAfterLast()) {
				BodyMetric bodyMetric = populateBodyMetric(cursor);
				bodyMetrics.add(bodyMetric);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return bodyMetrics;
	}

	/**
	 * Persists a provided BodyMetric object and throws DuplicateMetricException if a metric of the same type with the same reference date exists.
	 * @param bodyMetric
	 * @throws DuplicateMetricException
	 * @throws FutureMetricException
	 */
	public void insertBodyMetric(BodyMetric bodyMetric) throws DuplicateMetricException, FutureMetricException {

		SQLiteDatabase db = databaseManager.getWritableDatabase();

		try {
			insertBodyMetric(bodyMetric, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Persists a provided BodyMetric object and throws DuplicateMetricException if a metric of the same type with the same reference date exists, using provided database connection
	 * @param bodyMetric
	 * @throws DuplicateMetricException
	 * @throws FutureMetricException
	 */
	public void insertBodyMetric(BodyMetric bodyMetric, SQLiteDatabase db) throws DuplicateMetricException, FutureMetricException {

		// Both sides are compared without their time portion, so any time later on today is still
		// accepted and only a later calendar day is refused.
		Date today = DateUtils.today();
		Date dateWithoutTimePortion = DateUtils.removeTimePortion(bodyMetric.getEventDate());

		// verify if future date has been entered
		if(dateWithoutTimePortion.compareTo(today)>0) {
			Log.e(TAG, "Future Metric Exception");
			throw new FutureMetricException();
		}

		// The duplicate check uses the full timestamp, so two metrics of one type on the same day
		// but at different times are both stored.
		BodyMetric existingBodyMetric = findByDateAndType(bodyMetric.getEventDate(), bodyMetric.getType(), db);
		if(existingBodyMetric != null && existingBodyMetric.getId()!=null) {
			Log.e(TAG, "Duplicate Metric Exception");
			throw new DuplicateMetricException();
		}

		ContentValues values = new ContentValues();
		values.put("type", bodyMetric.getType());
		values.put("description_metric", bodyMetric.getDescriptionMetric());
		values.put("description_imperial", bodyMetric.getDescriptionImperial());

		ActivityDuration duration = bodyMetric.getDuration();
		// With no duration the three duration columns are left out of the insert and keep their
		// table defaults.
		if(duration != null) {
			values.put("hour_duration", duration.getHour());
			values.put("minute_duration", duration.getMinute());
			values.put("second_duration", duration.getSecond());
		}

		values.put("value", bodyMetric.getValue());
		values.put("value_unit", bodyMetric.getValueUnit());
		values.put("comments", bodyMetric.getComments());
		values.put("event_date", bodyMetric.getEventDate().getTime());

		db.insert(
				"body_metric",
				null,
				values);


		Log.d(this.getClass().getSimpleName(),
				String.format("Inserting Body Metric Type[%s]", values.get("type")));

	}

	/**
	 * Columns are looked up by name, so the query must select these names; select * and select a.*
	 * both do.
	 */
	private BodyMetric populateBodyMetric(Cursor cursor) {
		BodyMetric bodyMetric = new BodyMetric();

		bodyMetric.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		bodyMetric.setType(cursor.getString(cursor.getColumnIndex("type")));
		bodyMetric.setDescriptionMetric(cursor.getString(cursor.getColumnIndex("description_metric")));
		bodyMetric.setDescriptionImperial(cursor.getString(cursor.getColumnIndex("description_imperial")));

		// getInt yields 0 for a NULL column, so a metric stored without a duration reads back as a
		// zero duration rather than none.
		Integer hourDuration = cursor.getInt(cursor.getColumnIndex("hour_duration"));
		Integer minuteDuration = cursor.getInt(cursor.getColumnIndex("minute_duration"));
		Integer secondDuration = cursor.getInt(cursor.getColumnIndex("second_duration"));

		bodyMetric.setDuration(new ActivityDuration(hourDuration, minuteDuration, secondDuration));

		bodyMetric.setValue(cursor.getDouble(cursor.getColumnIndex("value")));
		bodyMetric.setValueUnit(cursor.getString(cursor.getColumnIndex("value_unit")));
		bodyMetric.setComments(cursor.getString(cursor.getColumnIndex("comments")));
		bodyMetric.setEventDate(new Date(cursor.getLong(cursor.getColumnIndex("event_date"))));

		return bodyMetric;
	}

	/**
	 * Deletes a Body Metric by primary key
	 * @param id
	 * @return Number of BodyMetrics deleted
	 */
	public int deleteBodyMetric(Integer id) {

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			return deleteBodyMetric(id, db);
		} finally {
			db.close();
		}

	}

	/**
	 * Deletes a Body Metric by primary key using provided database connection
	 * @param id
	 * @return Number of BodyMetrics deleted
	 */
	public int deleteBodyMetric(Integer id, SQLiteDatabase db) {

		// Returns 0 when no row has this id; id must not be null.
		int numberOfBodyMetricsDeleted = db.delete("body_metric",
		"_id=?", new String[]{ id.toString() });

		Log.d(this.getClass().getSimpleName(),
				String.format("Body Metric delete performed [numberOfBodyMetricsDeleted=%s, bodyMetricId=%s]",
						numberOfBodyMetricsDeleted, id));

		return numberOfBodyMetricsDeleted;
	}

	/**
	 * Updates a provided BodyMetric object
	 * @param bodyMetric
	 */
	public void updateBodyMetric(BodyMetric bodyMetric) {

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			updateBodyMetric(bodyMetric, db);
		} finally {
			db.close();
		}

	}

	/**
	 * Updates a provided BodyMetric object using provided database connection
	 * @param bodyMetric
	 */
	public void updateBodyMetric(BodyMetric bodyMetric, SQLiteDatabase db) {
		Log.d(this.getClass().getSimpleName(),
				String.format("Updating Body Metric Id[%s]", bodyMetric.getId()));

		ContentValues values = new ContentValues();
		values.put("type", bodyMetric.getType());
		values.put("description_metric", bodyMetric.getDescriptionMetric());
		values.put("description_imperial", bodyMetric.getDescriptionImperial());

		// A missing duration leaves the stored duration columns untouched rather than clearing
		// them.
		ActivityDuration duration = bodyMetric.getDuration();
		if(duration != null) {
			values.put("hour_duration", duration.getHour());
			values.put("minute_duration", duration.getMinute());
			values.put("second_duration", duration.getSecond());
		}

		values.put("value", bodyMetric.getValue());
		values.put("value_unit", bodyMetric.getValueUnit());
		values.put("comments", bodyMetric.getComments());
		values.put("event_date", bodyMetric.getEventDate().getTime());


		// No future-date or duplicate check is made on update, unlike insert, and bodyMetric.getId
		// must not be null.
		db.update(
				"body_metric",
				values,
				"_id=?",
				new String[]{bodyMetric.getId().toString()});

	}
}
