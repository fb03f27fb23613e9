/*
 * Maps the training_program_template, week_template and activity_template tables to and from
 * domain objects through SQLiteDatabase. Most lookups come in pairs: one overload takes a database
 * the caller already holds and leaves it open, and the other opens a readable database from
 * databaseManager, delegates, and closes it in a finally block. Inserts turn an object into
 * ContentValues and return the new row id. Updates write only the fields that are present. Reads
 * walk a cursor and map each row through a private populate helper. Weeks point to their program
 * through fk_tpt_id, and activities point to their week through fk_wt_id and to a week day through
 * fk_wd_id.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

import java.util.ArrayList;
import java.util.List;

public class TrainingProgramTemplateDao {

	/**
	 * Log tag for most messages; several lookups log under getClass().getSimpleName() instead.
	 */
	private final String TAG = "TrainingProgramTemplateDao";
	/**
	 * Source of databases for the overloads that take no SQLiteDatabase, for findAll and for
	 * updateWeekTemplate; every other method works on the database passed in and never closes it.
	 */
	private DatabaseManager databaseManager;
	
	public TrainingProgramTemplateDao(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}
	
	/**
	 * Insert {@link TrainingProgramTemplate} into Database.
	 *  
	 * @param trainingProgramTemplate
	 * @param db
	 * @return _id
	 */
	public Integer insertTrainingProgramTemplate(TrainingProgramTemplate trainingProgramTemplate, SQLiteDatabase db) {
        ContentValues contentValues = populateContentValues(trainingProgramTemplate);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
        // is passed straight through to the caller.
        Long id = db.insert("training_program_template", null, contentValues);
        
        Log.d(TAG, String.format("Inserting TrainingProgramTemplate [_id=%s, name=%s, duration=%s]", id, contentValues.get("name"), contentValues.get("duration")));
        
        return id.intValue();
	}

	/**
	 * Update {@link TrainingProgramTemplate}.
	 *  
	 * @param trainingProgramTemplate
	 */
	public void updateTrainingProgramTemplate(TrainingProgramTemplate trainingProgramTemplate, SQLiteDatabase db) {
		
        // Builds a partial update, so a column whose field is absent keeps its stored value.
        ContentValues contentValues = new ContentValues();
        
    	// A blank name is treated as absent rather than clearing the column.
    	if (StringUtils.isNotBlank(trainingProgramTemplate.getName())) {
    		contentValues.put("name", trainingProgramTemplate.getName());
    	}
    	
    	// If the name is blank and the duration is null, the ContentValues stay empty, and
    	// Android's update rejects empty values with an IllegalArgumentException.
    	if (trainingProgramTemplate.getDuration() != null) {
    		contentValues.put("duration", trainingProgramTemplate.getDuration());
    	}
    	
    	// The id must be non-null, because toString() is called on it to bind the where argument;
    	// the caller's database is left open.
    	db.update("training_program_template", contentValues, "_id=?", new String[] {trainingProgramTemplate.getId().toString()});
        
    	Log.d(TAG, String.format("Updating TrainingProgramTemplate [_id=%s, name=%s, duration=%s]", trainingProgramTemplate.getId(), trainingProgramTemplate.getName(), trainingProgramTemplate.getDuration()));
	}	

	/**
	 * Find all {@link TrainingProgramTemplate} in the database.
	 * 
	 * @return A list of new {@link TrainingProgramTemplate} found in the database.
	 */
	public List<TrainingProgramTemplate> findAll() {
		Log.d(TAG, String.format("Finding All Training Program Templates"));
		SQLiteDatabase db = databaseManager.getReadableDatabase();	
		// Ascending duration puts the shortest programs first in the returned list.
		String sql = "select * from training_program_template order by duration asc";
		Cursor cursor = db.rawQuery(sql, null);

		List<TrainingProgramTemplate> allTrainingProgramTemplates = new ArrayList<TrainingProgramTemplate>();
		
		try {
			// moveToFirst is false for an empty table, so the loop is skipped and an empty list is
			// returned.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					TrainingProgramTemplate trainingProgramTemplate = populateTrainingProgramTemplate(cursor);
					allTrainingProgramTemplates.add(trainingProgramTemplate);
					cursor.moveToNext();
				}
			}
			
			// The cursor is closed inside the try, while the database is closed in finally, so the
			// database is released even if mapping a row throws.
			cursor.close();		
		} finally {
			db.close();
		}
		
		// The results are logged after the database is closed, which works because each row has
		// already been copied into a plain object.
		for (TrainingProgramTemplate trainingProgramTemplate : allTrainingProgramTemplates) {
			Log.d(TAG, trainingProgramTemplate.toString());
		}
		return allTrainingProgramTemplates;
	}
	
	
	/**
	 * Find {@link TrainingProgramTemplate} by ID.
	 * 
	 * @param trainingProgramTemplateId
	 * @return {@link TrainingProgramTemplate}
	 */
	public TrainingProgramTemplate findById(Integer trainingProgramTemplateId) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			// The result is computed before finally closes the database, so the caller gets a
			// fully loaded object.
			return findById(trainingProgramTemplateId, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Find {@link TrainingProgramTemplate} by ID.
	 * 
	 * @param trainingProgramTemplateId
	 * @param db
	 * @return {@link TrainingProgramTemplate}
	 */
	public TrainingProgramTemplate findById(Integer trainingProgramTemplateId, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), String.format("Finding training_program_template by [_id=%s]", trainingProgramTemplateId));
		String sql = "select * from training_program_template where _id=?";
		Cursor cursor = db.rawQuery(sql, new String[] {trainingProgramTemplateId.toString()});
		
		// When no row matches, a freshly constructed empty template is returned instead of null,
		// so callers cannot test for absence with a null check.
		TrainingProgramTemplate trainingProgramTemplate = new TrainingProgramTemplate();
		if (cursor.moveToFirst()) {
			trainingProgramTemplate = populateTrainingProgramTemplate(cursor);
		}
		cursor.close();
		return trainingProgramTemplate;
	}	

	
	/**
	 * Find the max value of template _id.
	 * 
	 * @param db
	 * @return max {@link TrainingProgramTemplate} _id, or 0 if there isn't any.
	 */
	public Integer findTemplateMaxId(SQLiteDatabase db) {
		// MAX always yields exactly one row, so moveToFirst succeeds even on an empty table; for
		// example, with ids 1, 2 and 5 the result is 5.
		String sql = "select MAX(_id) as max_id from training_program_template ";
		Cursor cursor = db.rawQuery(sql, null);
		Integer maxId = 0;
		if (cursor.moveToFirst()) {
			// On an empty table the aggregate column is NULL, and the returned value is whatever
			// getInt gives for NULL.
			maxId = cursor.getInt(cursor.getColumnIndex("max_id"));
		}
		cursor.close();
		return maxId;
	}		
	
	/**
	 * Populate a {@link ContentValues} with the values of {@link TrainingProgramTemplate}.
	 * 
	 * @param trainingProgramTemplate
	 * @return {@link ContentValues}
	 */
	private ContentValues populateContentValues(TrainingProgramTemplate trainingProgramTemplate) {
        ContentValues values = new ContentValues();
        
        // _id is written only when the object carries one; otherwise the column is left out and
        // the table supplies the value.
        if (trainingProgramTemplate.getId() != null) {
        	 values.put("_id", trainingProgramTemplate.getId());
        }
        
        // Name and duration are always put, even when null, so an insert stores NULL for a missing
        // field.
        values.put("name", trainingProgramTemplate.getName());
        values.put("duration", trainingProgramTemplate.getDuration());
        
        return values;
	}	
	
	/**
	 * Populate {@link TrainingProgramTemplate} with the values of {@link Cursor}.
	 * 
	 * @param cursor
	 * @return {@link TrainingProgramTemplate}
	 */
	private TrainingProgramTemplate populateTrainingProgramTemplate(Cursor cursor) {
		TrainingProgramTemplate trainingProgramTemplate = new TrainingProgramTemplate();
        // Columns are looked up by name, which works with the select * queries here; the query
        // must return _id, duration and name.
        trainingProgramTemplate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        trainingProgramTemplate.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        trainingProgramTemplate.setName(cursor.getString(cursor.getColumnIndex("name")));
		return trainingProgramTemplate;
	}	
	
	/**
	 * Insert {@link WeekTemplate} into Database.
	 * 
	 * @param weekTemplate
	 * @param db
	 * @return _id
	 */
	public Integer insertWeekTemplate(WeekTemplate weekTemplate, SQLiteDatabase db) {
		ContentValues contentValues = populateContentValues(weekTemplate);
		// The returned id is narrowed to int, and a failed insert comes back as -1.
		Long id = db.insert("week_template", null, contentValues);
		
		// Reads the values back from the ContentValues, so the log shows exactly what was written.
		Log.d(TAG, String.format("Inserting WeekTemplate [_id=%s, name=%s, number=%s, fk_tpt_id=%s]", id, contentValues.get("name"), contentValues.get("number"), contentValues.get("fk_tpt_id")));
		return id.intValue();
	}

	/**
	 * Find Week by Training Program Template Id and Week Number.
	 * 
	 * @param trainingProgramTemplateId
	 * @param weekNumber
	 * @return {@link WeekTemplate}
	 */
	public WeekTemplate findWeekByTrainingProgramTemplateIdAndWeekNumber(Integer trainingProgramTemplateId, Integer weekNumber) {
		// This overload only opens and closes the database; the query itself lives in the
		// three-argument version.
		Log.d(getClass().getSimpleName(), 
			String.format("Finding Week Template by Training Program Template Id[%s] Week Number[%s]",
				trainingProgramTemplateId, weekNumber));
		SQLiteDatabase db = databaseManager.getReadableDatabase();		
		try {
			return findWeekByTrainingProgramTemplateIdAndWeekNumber(trainingProgramTemplateId, weekNumber, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Find Week by Training Program Template Id and Week Number.
	 * 
	 * @param trainingProgramTemplateId
	 * @param weekNumber
	 * @param db
	 * @return {@link WeekTemplate}
	 */
	public WeekTemplate findWeekByTrainingProgramTemplateIdAndWeekNumber(Integer trainingProgramTemplateId, Integer weekNumber, SQLiteDatabase db) {
		// As with findById, a missing week gives an empty WeekTemplate rather than null.
		WeekTemplate weekTemplate = new WeekTemplate();
		// Filtering on both the program id and the week number means the ordering has no effect;
		// if duplicate rows exist, only the first row the cursor returns is mapped.
		String sql = "select wt._id, wt.name, wt.number, wt.fk_tpt_id from week_template wt where wt.fk_tpt_id=? and wt.number=? order by wt.number asc";
		Cursor cursor = db.rawQuery(sql, new String[] {trainingProgramTemplateId.toString(), weekNumber.toString()});			
		if (cursor.moveToFirst()) {
			weekTemplate = populateWeekTemplate(cursor);
		}
		cursor.close();	
		return weekTemplate;
	}	
	
	/**
	 * Opens a readable database, delegates, and closes the database in finally after the list is
	 * built.
	 */
	public List<WeekTemplate> findWeeksByProgramTemplateId(Integer trainingProgramTemplateId) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findWeeksByProgramTemplateId(trainingProgramTemplateId, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Find all Weeks by Training Program Template Id.
	 * 
	 * @param trainingProgramTemplateId
	 * @param db
	 * @return A list of {@link WeekTemplate} found in the database.
	 */
	public List<WeekTemplate> findWeeksByProgramTemplateId(Integer trainingProgramTemplateId, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), 
			String.format("Finding All Week Templates by Training Program Template Id[%s]",
				trainingProgramTemplateId));
		List<WeekTemplate> weekTemplates = new ArrayList<WeekTemplate>();
		// Weeks come back in ascending week-number order, for example weeks 1, 2, 3 regardless of
		// the order they were inserted.
		String sql = "select wt._id, wt.name, wt.number, wt.fk_tpt_id from week_template wt where wt.fk_tpt_id=? order by wt.number asc";
		Cursor cursor = db.rawQuery(sql, new String[] {trainingProgramTemplateId.toString()});			
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				WeekTemplate weekTemplate = populateWeekTemplate(cursor);
				weekTemplates.add(weekTemplate);
				cursor.moveToNext();
			}
		}
		cursor.close();	
		return weekTemplates;		
	}
	
	/**
	 * Find the max value of week template _id.
	 * 
	 * @param db
	 * @return max {@link WeekTemplate} _id, or 0 if there isn't any.
	 */
	public Integer findWeekTemplateMaxId(SQLiteDatabase db) {
		// Uses the same one-row MAX query as findTemplateMaxId, applied to week_template.
		String sql = "select MAX(_id) as max_id from week_template ";
		Cursor cursor = db.rawQuery(sql, null);
		Integer maxId = 0;
		if (cursor.moveToFirst()) {
			maxId = cursor.getInt(cursor.getColumnIndex("max_id"));
		}
		cursor.close();
		return maxId;
	}
	
	/**
	 * Update existing week template in database.
	 * 
	 * @param weekTemplate
	 */
	public void updateWeekTemplate(WeekTemplate weekTemplate) {
		
        // Same partial-update rule as for program templates: a blank name or a null number leaves
        // that column unchanged, and supplying neither gives empty values, which update rejects.
        ContentValues contentValues = new ContentValues();
        
    	if (StringUtils.isNotBlank(weekTemplate.getName())) {
    		contentValues.put("name", weekTemplate.getName());
    	}
    	
    	if (weekTemplate.getNumber() != null) {
    		contentValues.put("number", weekTemplate.getNumber());
    	}

		// Unlike the other write methods, this one opens its own writable database, so it must not
		// be called while a caller holds a transaction expecting to include this update.
		SQLiteDatabase db = databaseManager.getWritableDatabase();

		// The transaction wraps the single update; if update throws, setTransactionSuccessful is
		// never reached and endTransaction rolls the change back.
		db.beginTransaction();
		try {
			// The id must be non-null, because its toString() supplies the where argument.
			db.update("week_template", contentValues, "_id=?", new String[] {weekTemplate.getId().toString()});
			
			Log.d(TAG, String.format("Updating WeekTemplate [_id=%s, name=%s, number=%s]", weekTemplate.getId(), weekTemplate.getName(), weekTemplate.getNumber()));
					
			db.setTransactionSuccessful();
		} finally {
			// endTransaction has to run before close so that the transaction is finished on an
			// open database.
			db.endTransaction();
			db.close();
			Log.i(TAG, "Update committed successfully.");
		}
	}

	/**
	 * Populate a {@link ContentValues} with the values of {@link WeekTemplate}.
	 * 
	 * @param weekTemplate
	 * @return {@link ContentValues}
	 */
	private ContentValues populateContentValues(WeekTemplate weekTemplate) {
        ContentValues values = new ContentValues();
       
        if (weekTemplate.getId() != null) {
        	 values.put("_id", weekTemplate.getId());
        }
        
        values.put("name", weekTemplate.getName());
        values.put("number", weekTemplate.getNumber());
        // fk_tpt_id is the link that findWeeksByProgramTemplateId and
        // findWeekByTrainingProgramTemplateIdAndWeekNumber filter on.
        values.put("fk_tpt_id", weekTemplate.getTrainingProgramTemplateId());
        
        return values;
	}
	
	/**
	 * Populate {@link WeekTemplate} with the values of {@link Cursor}.
	 * 
	 * @param cursor
	 * @return {@link WeekTemplate}
	 */
	private WeekTemplate populateWeekTemplate(Cursor cursor) {
		WeekTemplate weekTemplate = new WeekTemplate();
		// Requires the query to return _id, name, number and fk_tpt_id, which both week queries
		// select explicitly.
		weekTemplate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		weekTemplate.setName(cursor.getString(cursor.getColumnIndex("name")));
		weekTemplate.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
		weekTemplate.setTrainingProgramTemplateId(cursor.getInt(cursor.getColumnIndex("fk_tpt_id")));
		return weekTemplate;
	}
	
	/**
	 * Opens a readable database, delegates, and closes the database in finally after the list is
	 * built.
	 */
	public List<ActivityTemplate> findActivitiesByWeekTemplateId(Integer weekId) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findActivitiesByWeekTemplateId(weekId, db);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Find all Activity Templates by Week Template Id
	 * @param weekTemplateId
	 * @param db
	 * @return A list of {@link ActivityTemplate} found in the database.
	 */
	public List<ActivityTemplate> findActivitiesByWeekTemplateId(Integer weekTemplateId, SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), 
				String.format("Finding All Activity Templates by Week Template Id[%s]",
						weekTemplateId));
		List<ActivityTemplate> activityTemplates = new ArrayList<ActivityTemplate>();
		// There is no order by clause, so activities come back in whatever order SQLite returns
		// them.
		String sql = "select at._id, at.fk_wd_id, at.type, at.description_metric, at.description_imperial, at.fk_wt_id from activity_template at where at.fk_wt_id=? ";
		Cursor cursor = db.rawQuery(sql, new String[] {weekTemplateId.toString()});			
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				ActivityTemplate activityTemplate = populateActivityTemplate(cursor);
				activityTemplates.add(activityTemplate);
				cursor.moveToNext();
			}
		}
		cursor.close();	
		return activityTemplates;
	}	

	public Integer insertActivityTemplate(ActivityTemplate activityTemplate, SQLiteDatabase db) {
		ContentValues contentValues = populateContentValues(activityTemplate);	
		// The returned id is narrowed to int, and a failed insert comes back as -1.
		Long id = db.insert("activity_template", null, contentValues);
		
		Log.d(TAG, String.format("Inserting ActivityTemplate [_id=%s, type=%s, description_metric=%s, description_imperial=%s, fk_wt_id=%s, fk_wd_id=%s]", 
				id, contentValues.get("type"), contentValues.get("description_metric"), contentValues.get("description_imperial"), 
					contentValues.get("fk_wt_id"), contentValues.get("fk_wd_id")));
		
		return id.intValue();
	}

	/**
	 * Find Activity Templates by Week Id and WeekDay Id.
	 * 
	 * @param weekId
	 * @param weekDayId
	 * @return A list of {@link ActivityTemplate} found in the database.
	 */
	public List<ActivityTemplate> findActivitiesByWeekIdAndWeekDayId(Integer weekId, Integer weekDayId) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findActivitiesByWeekIdAndWeekDayId(weekId, weekDayId, db);
		} finally {
			db.close();
		}
	}
		
	
	/**
	 * Find Activity Templates by Week Id and WeekDay Id.
	 * 
	 * @param weekId
	 * @param weekDayId
	 * @param db
	 * @return A list of {@link ActivityTemplate} found in the database.
	 */
	public List<ActivityTemplate> findActivitiesByWeekIdAndWeekDayId(Integer weekId, Integer weekDayId, SQLiteDatabase db) {
		Log.d(TAG, String.format("Finding Activity Templates by [weekId=%s, weekDayId=%s]", weekId, weekDayId));
				
		List<ActivityTemplate> activityTemplates = new ArrayList<ActivityTemplate>();
		
		// The a.* selection supplies every column that populateActivityTemplate reads by name.
		String sql = "select a.* from activity_template a where a.fk_wt_id=? and a.fk_wd_id=? ";
		Cursor cursor = db.rawQuery(sql, new String[] {weekId.toString(), weekDayId.toString()});
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				ActivityTemplate activityTemplate = populateActivityTemplate(cursor);
				activityTemplates.add(activityTemplate);
				cursor.moveToNext();
			}
		}
		cursor.close();		
		return activityTemplates;
	}

	/**
	 * Deletes by primary key on the caller's database and leaves the database open.
	 */
	public void deleteActivityTemplate(Integer activityTemplateId, SQLiteDatabase db) {

		// delete returns the number of rows removed; 0 means no activity had that id, which is
		// only logged.
		int numberOfActivitiesDeleted = db.delete("activity_template", "_id=?", new String[]{activityTemplateId.toString()});
		
		Log.d(TAG, String.format("Deleted row [table=activity_template] [numberOfActivitiesDeleted=%s, activity_id=%s]", numberOfActivitiesDeleted, activityTemplateId));
	}
		

	public void updateActivityTemplate(ActivityTemplate activityTemplate, SQLiteDatabase db) {
	
		Integer activityTemplateId = activityTemplate.getId();
		// A null id is logged and the method returns without touching the database or throwing.
		if (activityTemplateId == null) {
			Log.e(TAG, "Activity Template Id is null. Update cannot be performed.");
		} else {
	        ContentValues contentValues = new ContentValues();
	        
	        // Only the week day, type and both descriptions can change here; fk_wt_id is never
	        // updated, so an activity can move between days but not between weeks.
	        Integer weekDayId = activityTemplate.getWeekDayId();
	        // Each field is written only when non-null or non-blank; if all four are absent, the
	        // empty ContentValues make update throw.
	        if (weekDayId != null) {
	            Log.d(TAG, String.format("Updating where activity template [_id=%s] to target week day [fk_wd_id=%s]", activityTemplateId, weekDayId));
	            contentValues.put("fk_wd_id", weekDayId);
	        }
	
	    	String type = activityTemplate.getType();
	    	if (StringUtils.isNotBlank(type)) {
	    		contentValues.put("type", type);
	    	}
	    	
	    	String descriptionMetric = activityTemplate.getDescriptionMetric();
	    	if (StringUtils.isNotBlank(descriptionMetric)) {
	    		contentValues.put("description_metric", descriptionMetric);
	    	}
	    	
	    	String descriptionImperial = activityTemplate.getDescriptionImperial();
	    	if (StringUtils.isNotBlank(descriptionImperial)) {
	    		contentValues.put("description_imperial", descriptionImperial);
	    	}
	        
	        db.update("activity_template", contentValues, "_id=?", new String[] {activityTemplateId.toString()});		
		}
	}
	
	/**
	 * Populate a {@link ContentValues} with the values of {@link ActivityTemplate}.
	 * 
	 * @param activityTemplate
	 * @return {@link ContentValues}
	 */
	private ContentValues populateContentValues(ActivityTemplate activityTemplate) {
        ContentValues values = new ContentValues();
       
        // _id is included only when the object already has one, as with the other insert mappings.
        if (activityTemplate.getId() != null) {
        	 values.put("_id", activityTemplate.getId());
        }
        
        values.put("type", activityTemplate.getType());
        values.put("description_metric", activityTemplate.getDescriptionMetric());
        values.put("description_imperial", activityTemplate.getDescriptionImperial());
        // fk_wt_id ties the activity to its week, and fk_wd_id to its day; both are the columns
        // the activity lookups filter on.
        values.put("fk_wt_id", activityTemplate.getWeekTemplateId());
        values.put("fk_wd_id", activityTemplate.getWeekDayId());
        
        return values;
	}
	
	/**
	 * Populate {@link ActivityTemplate} with the values of {@link Cursor}.
	 * 
	 * @param cursor
	 * @return {@link ActivityTemplate}
	 */
	private ActivityTemplate populateActivityTemplate(Cursor cursor) {
		ActivityTemplate activityTemplate = new ActivityTemplate();
		// Both activity queries must return _id, fk_wt_id, fk_wd_id, type and both description
		// columns, because each is looked up by name.
		activityTemplate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		activityTemplate.setWeekTemplateId(cursor.getInt(cursor.getColumnIndex("fk_wt_id")));
		activityTemplate.setWeekDayId(cursor.getInt(cursor.getColumnIndex("fk_wd_id")));
		activityTemplate.setType(cursor.getString(cursor.getColumnIndex("type")));
		activityTemplate.setDescriptionMetric(cursor.getString(cursor.getColumnIndex("description_metric")));
		activityTemplate.setDescriptionImperial(cursor.getString(cursor.getColumnIndex("description_imperial")));
		return activityTemplate;
	}
	
}
