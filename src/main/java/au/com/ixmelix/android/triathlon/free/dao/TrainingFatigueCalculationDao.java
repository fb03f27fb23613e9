/*
 * Saves, lists, loads and deletes training fatigue inputs in the training_fatigue_calculation
 * SQLite table, reached through a DatabaseManager. Both read methods select the same twelve
 * columns and hand each cursor row to populateCalculation, which rebuilds a TrainingFatigueInput.
 * That step turns the stored epoch milliseconds back into a Date and the stored enum names back
 * into ActivityType and MeasurementUnitEnum. Insert writes the enums with name() so those valueOf
 * calls can restore them. Each query, insert and delete method opens a database from the manager
 * and closes it in a finally block, so no connection stays open between calls.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueInput;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dao for saving and retrieving historical training fatigue estimations
 */
public class TrainingFatigueCalculationDao {

	private DatabaseManager databaseManager;

	public TrainingFatigueCalculationDao(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

	public List<TrainingFatigueInput> findAll() {
		
		Log.d(getClass().getSimpleName(), String.format("Finding All training fatigue calculations"));
		
		List<TrainingFatigueInput> calculations = new ArrayList<TrainingFatigueInput>();
		SQLiteDatabase db = databaseManager.getReadableDatabase();

		try {
			// Because created holds epoch milliseconds, ordering it descending puts the newest
			// calculation first.
			Cursor cursor = db.rawQuery("select _id, created, activity, distance_unit, tt1_distance, tt1_hour_duration, " +
					"tt1_minute_duration, tt1_second_duration, tt2_distance, tt2_hour_duration, tt2_minute_duration, " +
					"tt2_second_duration from training_fatigue_calculation order by created desc", null);

			// On an empty table moveToFirst is false, so the caller gets an empty list, never
			// null.
			if (cursor.moveToFirst()) {
	            while (!cursor.isAfterLast()) {
	            	calculations.add(populateCalculation(cursor));
	                cursor.moveToNext();
	            }
	        }
			cursor.close();
		} finally {
			db.close();
		}
		
		return calculations;
	}
	
    /**
     * Returns null when no row has this id; id itself must not be null, since toString is called
     * on it for the query argument.
     */
    public TrainingFatigueInput findById(final Integer id) {
    	
    	Log.d(getClass().getSimpleName(), String.format("Finding a training fatigue calculation by [id=%s]", id));
    	
		TrainingFatigueInput calculation = null;
    	SQLiteDatabase db = databaseManager.getReadableDatabase();
		
		try {
			Cursor cursor = db.rawQuery("select _id, created, activity, distance_unit, tt1_distance, tt1_hour_duration, " +
					"tt1_minute_duration, tt1_second_duration, tt2_distance, tt2_hour_duration, tt2_minute_duration, " +
					"tt2_second_duration from training_fatigue_calculation where _id=?", new String[] { id.toString() } );

			if (cursor.moveToFirst()) {
	            calculation = populateCalculation(cursor);
	        }
			cursor.close();
		} finally {
			db.close();
		}
		
		return calculation;
	}
	
	private TrainingFatigueInput populateCalculation(Cursor cursor) {
		
		TrainingFatigueInput calculation = new TrainingFatigueInput();
		// Columns are looked up by name, so their order in the select does not matter, but every
		// name read here must appear in both select lists.
		calculation.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		calculation.setCreated(new Date(cursor.getLong(cursor.getColumnIndex("created"))));
		// valueOf throws IllegalArgumentException if the stored text is not exactly a constant
		// name, so stored values must come from name() as insert writes them.
		calculation.setActivityType(ActivityType.valueOf(cursor.getString(cursor.getColumnIndex("activity"))));
		calculation.setUnit(MeasurementUnitEnum.valueOf(
				cursor.getString(cursor.getColumnIndex("distance_unit"))));
		calculation.setTt1Distance(cursor.getDouble(cursor.getColumnIndex("tt1_distance")));
		calculation.setTt1DurationHours(cursor.getInt(cursor.getColumnIndex("tt1_hour_duration")));
		calculation.setTt1DurationMinutes(cursor.getInt(cursor.getColumnIndex("tt1_minute_duration")));
		calculation.setTt1DurationSeconds(cursor.getInt(cursor.getColumnIndex("tt1_second_duration")));
		calculation.setTt2Distance(cursor.getDouble(cursor.getColumnIndex("tt2_distance")));
		calculation.setTt2DurationHours(cursor.getInt(cursor.getColumnIndex("tt2_hour_duration")));
		calculation.setTt2DurationMinutes(cursor.getInt(cursor.getColumnIndex("tt2_minute_duration")));
		calculation.setTt2DurationSeconds(cursor.getInt(cursor.getColumnIndex("tt2_second_duration")));
		
		return calculation;
		
	}
    
	public TrainingFatigueInput insert(TrainingFatigueInput calculation) {
		
		Log.d(getClass().getSimpleName(), String.format("Inserting TrainingFatigueCalculation Type[%s] DistanceUnit[%s]", 
				calculation.getActivityType().toString(), calculation.getUnit().toString()));
		
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			
			ContentValues values = new ContentValues();
			// A null created is stored as the current time, but the passed object keeps its null
			// created; only a later read returns the stored time.
			values.put("created", calculation.getCreated() != null ? calculation.getCreated().getTime() : new Date().getTime());
			values.put("activity", calculation.getActivityType().name());
			values.put("distance_unit", calculation.getUnit().name());
			values.put("tt1_distance", calculation.getTt1Distance());
			values.put("tt2_distance", calculation.getTt2Distance());
			values.put("tt1_hour_duration", calculation.getTt1DurationHours());
			values.put("tt1_minute_duration", calculation.getTt1DurationMinutes());
			values.put("tt1_second_duration", calculation.getTt1DurationSeconds());
			values.put("tt2_hour_duration", calculation.getTt2DurationHours());
			values.put("tt2_minute_duration", calculation.getTt2DurationMinutes());
			values.put("tt2_second_duration", calculation.getTt2DurationSeconds());
			
			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that
			// value is copied onto the calculation as is.
			Long id = db.insert("training_fatigue_calculation", null, values);
			// The same object passed in is updated and returned, so the caller's reference now
			// carries the new id.
			calculation.setId(id.intValue());
			
		} finally {
			db.close();
		}
		
		return calculation;
	}
	
    public void delete(Integer id) {
    	
    	Log.d(getClass().getSimpleName(), String.format("Deleting a training fatigue calculation by [id=%s]", id));
    	
    	SQLiteDatabase db = databaseManager.getWritableDatabase();
    	try {
			// Deleting an id that matches no row removes nothing and raises no error.
			db.delete("training_fatigue_calculation", "_id=?", new String[] { id.toString() } );
		} finally {
			db.close();
		}
	}
}
