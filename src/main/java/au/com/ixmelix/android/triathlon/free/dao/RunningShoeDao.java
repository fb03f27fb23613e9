/*
 * Maps running_shoe rows to RunningShoe objects for AbstractDao, supplying the table name, the
 * cursor mapper and the value builder that its generic find, insert and update paths use. insert
 * and update run updateDefaultShoe before the base write inside one transaction, so the
 * default-shoe rule and the write commit or roll back together. That rule keeps at most one
 * default shoe, and it makes the shoe being written the default when no stored shoe is default.
 * The notification count has its own narrow update outside any transaction.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.Date;
import java.util.List;

/**
 * Dao class for Running Shoe.
 */
public final class RunningShoeDao extends AbstractDao<RunningShoe> {
	
	private static final String TAG = "RunningShoeDao";	

	public RunningShoeDao(DatabaseManager databaseManager) {
		super(databaseManager);
	}
	
	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.triathlon.free.dao.AbstractDao#getTag()
	 */
	@Override
	String getTag() {
		return TAG;
	}

	@Override
	String getTableName() {
		return "running_shoe";
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.triathlon.free.dao.AbstractDao#populateCursor(android.database.Cursor)
	 */
	@Override
	RunningShoe populateCursor(Cursor c) {
		// default_shoe is true only when the stored value is 1, and created is read back from
		// epoch milliseconds.
		RunningShoe runningShoe = new RunningShoe();
		runningShoe.setId(c.getInt(c.getColumnIndex("_id")));
		runningShoe.setName(c.getString(c.getColumnIndex("name")));
		runningShoe.setDescription(c.getString(c.getColumnIndex("description")));
		runningShoe.setCreated(new Date(c.getLong(c.getColumnIndex("created"))));
		runningShoe.setDefaultShoe(c.getInt(c.getColumnIndex("default_shoe")) == 1 ? true : false);
		runningShoe.setNumberOfNotifications(c.getInt(c.getColumnIndex("number_of_notifications")));
		return runningShoe;
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.triathlon.free.dao.AbstractDao#populateContentValues(android.content.ContentValues, java.lang.Object)
	 */
	@Override
	void populateContentValues(ContentValues cv, RunningShoe t) {
		cv.put("name", t.getName());
		cv.put("description", t.getDescription());
		// A new shoe is stamped with the current time; an update keeps the shoe's own date.
		cv.put("created", t.getCreated() != null ? t.getCreated().getTime() : new Date().getTime());
		cv.put("default_shoe", t.getDefaultShoe());
		// A null notification count is written as 0, so this builder never puts NULL into that
		// column.
		cv.put("number_of_notifications", t.getNumberOfNotifications() == null ? 0 : t.getNumberOfNotifications());
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.triathlon.free.dao.AbstractDao#insert(java.lang.Object)
	 */
	@Override
	public void insert(RunningShoe t) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		// If the write throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// the cleared default flags as well.
		db.beginTransaction();
		try {				
			updateDefaultShoe(t, db);
			insert(t, db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Changes only the notification count of one id, without touching the default flag; the id
	 * must be non-null.
	 */
	public void updateNumberOfNotifications(Integer id, Integer numberOfNotifications) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("number_of_notifications", numberOfNotifications );
		long numberOfRowsAffected = db.update(getTableName(), cv, "_id=?", new String[] { id.toString() });
		Log.d(getTag(), String.format("Updated object [table=%s, id=%s, numberOfRowsAffected=%s]", getTableName(), id, numberOfRowsAffected));
		db.close();
	}
	
	@Override
	public void update(RunningShoe t) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		db.beginTransaction();
		try {				
			updateDefaultShoe(t, db);
			update(t, db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}		
	}
	
	/**
	 * Update Default Shoe details. 
	 * 
	 * 1. If the shoe is marked as Default, clear all previous default shoes.
	 * 2. If it is not, and no existing shoe is marked as Default, mark this shoe as Default.
	 */
	private void updateDefaultShoe(RunningShoe t, SQLiteDatabase db) {
		ContentValues updateDefaultShoeValues = new ContentValues();
		// getDefaultShoe is unboxed here, so it must not be null.
		if (t.getDefaultShoe()) {
			updateDefaultShoeValues.put("default_shoe", false );
			// Every row, this shoe's own included, is set to non-default; the write that follows
			// then stores this shoe as the default.
			db.update(getTableName(), updateDefaultShoeValues, "", null);
			Log.d(TAG, String.format("Updated all default shoes to false [table=%s]", getTableName()));
		} else {
			// All shoes are read through the same open database, so the check sees rows already
			// changed in the current transaction.
			List<RunningShoe> runningShoes = findAll(db);
			boolean foundDefault = false;
			for (RunningShoe runningShoe : runningShoes) {
				if (runningShoe.getDefaultShoe()) {
					foundDefault = true;
				}
			}
			if (!foundDefault) { // no default yet, this shoe becomes the default
				// This changes the caller's object, so the following write stores it as default:
				// with shoes A and B both non-default, updating B makes B the default.
				t.setDefaultShoe(true);
			}
			Log.d(TAG, String.format("No default shoe found, set a new one by random [%s]", t));
		}
	}	

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.triathlon.free.dao.AbstractDao#getId(java.lang.Object)
	 */
	@Override
	Integer getId(RunningShoe t) {
		return t.getId();
	}

}
