/*
 * Stores the race checklist: items grouped by an ActivityType category, each with a checked flag.
 * Every method opens its own database from the DatabaseManager and closes it in a finally block,
 * so each call is independent and none accepts a caller's connection. Reads map rows through
 * populateItem. Writes set the checked flag on one item or on all at once, or add and remove
 * items.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;

import java.util.ArrayList;
import java.util.List;

public class RaceChecklistDao {
	
	private DatabaseManager databaseManager;
	
	public RaceChecklistDao(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	/**
	 * Returns an empty RaceChecklist rather than null when no row has the id; the id must be
	 * non-null.
	 */
	public RaceChecklist findById(Integer id) {
		Log.d(getClass().getSimpleName(), String.format(
				"Finding Race Checklist item by Id=%s", id));

		RaceChecklist item = new RaceChecklist();
		
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			Cursor c = db
					.rawQuery("select * from race_checklist where _id=?",
							new String[] { id.toString() });
			if (c.moveToFirst()) {
				item = populateItem(c);
			}
			c.close();
		} finally {
			db.close();
		}

		return item;			
	}
	
	public List<RaceChecklist> findAll() {
		Log.d(getClass().getSimpleName(), String.format("Finding All Race Checklist items"));
		
		List<RaceChecklist> items = new ArrayList<RaceChecklist>();
		
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			// Sorting by category and then by item name keeps items of one category together, in
			// alphabetical order within it.
			Cursor c = db
					.rawQuery("select _id, category, item_name, checked from race_checklist order by category, item_name asc", null);
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					items.add(populateItem(c));
					c.moveToNext();
				}
			}
			c.close();
		} finally {
			db.close();
		}

		return items;	
	}		
	
	/**
	 * The stored category string is turned back into an ActivityType through getByType; checked is
	 * true only when the stored value is 1.
	 */
	private RaceChecklist populateItem(Cursor c) {
		RaceChecklist checklistItem = new RaceChecklist();
		checklistItem.setId(c.getInt(c.getColumnIndex("_id")));
		checklistItem.setActivityType(ActivityType.getByType(c.getString(c.getColumnIndex("category"))));
		checklistItem.setItemName(c.getString(c.getColumnIndex("item_name")));
		checklistItem.setChecked(c.getInt(c.getColumnIndex("checked")) == 1 ? true : false);
		return checklistItem;
	}
	
	public void clearAllChecks() {
		Log.d(getClass().getSimpleName(), "Updating all checks to false.");

		SQLiteDatabase db = databaseManager.getWritableDatabase();		
		try {
			ContentValues cv = new ContentValues();
			cv.put("checked", false);

			// An empty where clause updates every row, so the whole list is unchecked in one
			// statement.
			db.update("race_checklist", cv, "",	null);
		} finally {
			db.close();
		}
	}
	
	public void updateChecked(Integer checklistId, Boolean checked) {
		Log.d(getClass().getSimpleName(), String.format("Updating Checklist Id[%s] to checked[%s]", 
				checklistId, checked));
		
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// The Boolean is stored as 1 or 0, which populateItem reads back by comparing with 1.
			cv.put("checked", checked);
	
			db.update("race_checklist", cv, "_id=?",
					new String[] { checklistId.toString() });
		} finally {
			db.close();
		}
	}
	
	public void insertItem(RaceChecklist checklistItem) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// The activity type must be set, because its type string is read for the category
			// column.
			cv.put("category", checklistItem.getActivityType().getType());
			// Without a checked flag, new items take that column's default.
			cv.put("item_name", checklistItem.getItemName());
			if (checklistItem.getChecked() != null) {
				cv.put("checked", checklistItem.getChecked());
			}
			db.insert("race_checklist", null, cv);		
	
			Log.d(getClass().getSimpleName(), 
					String.format("Inserting race_checklist category[%s] item_name[%s]", 
							cv.get("category"), 
							cv.get("item_name")));
		} finally {
			db.close();
		}
	}
	
	public void deleteItem(Integer id) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			// An unknown id removes nothing, and the logged count is then 0.
			int numberOfItemsDeleted = db.delete(
					"race_checklist", "_id=?",
					new String[] { id.toString() });
	
			Log.d(getClass().getSimpleName(),
					String.format(
							"RaceChecklist delete performed [numberOfItemsDeleted=%s, raceChecklistId=%s]",
							numberOfItemsDeleted, id));
		} finally {
			db.close();
		}
	}
	
}
