/*
 * Base for table-backed data access. Subclasses supply the table name, log tag, id and the mapping
 * between an object and a row, and this class builds the generic select, insert, update and delete
 * calls on top. Most operations come in two forms. One opens its own database from the manager and
 * closes it in a finally block. The other takes a caller's SQLiteDatabase and leaves it open, so
 * several calls can share one connection or transaction.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDao<T> {

	protected DatabaseManager databaseManager;

	public AbstractDao() {
	}

	public AbstractDao(DatabaseManager databaseManager) {
		this.databaseManager = databaseManager;
	}

	public T findById(Integer id) {
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findById(id, db);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns null when no row has the id, and only the first row is mapped. The id must be
	 * non-null because it is converted with toString to form the bound argument.
	 */
	public T findById(Integer id, SQLiteDatabase db) {
		Log.d(getTag(), String.format("Finding object by id [table=%s, _id=%s]", getTableName(), id));
		T object = null;
		Cursor cursor = db.rawQuery("select * from " + getTableName() + " where _id=?", new String[] {id.toString()});

		if (cursor.moveToFirst()) {
			object = populateCursor(cursor);
		}
		cursor.close();

		return object;
	}

	public List<T> findAll() {
		Log.d(getTag(), String.format("Finding all objects from [table=%s]", getTableName()));
		SQLiteDatabase db = databaseManager.getReadableDatabase();
		try {
			return findAll(db);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns an empty list, not null, when the table has no rows, and maps rows in cursor order.
	 */
	public List<T> findAll(SQLiteDatabase db) {
		List<T> rows = new ArrayList<T>();

		Cursor cursor = db.rawQuery("select * from " + getTableName(), null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				T row = populateCursor(cursor);
				rows.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return rows;
	}

	public void insert(T object) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			insert(object, db);
		} finally {
			db.close();
		}
	}

	public void insert(T object, SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		populateContentValues(contentValues, object);

		// The returned row id is used only for the log line.
		long insertedId = db.insert(getTableName(), null, contentValues);
		Log.d(getTag(), String.format("Inserted object [table=%s, insertedId=%s]", getTableName(), insertedId));
	}

	public void update(T object) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			update(object, db);
		} finally {
			db.close();
		}


	}

	public void update(T object, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		populateContentValues(values, object);
		// getId must return a non-null value here because toString is called on it. The row with
		// that _id is overwritten with every column the subclass put into the values.
		String id = getId(object).toString();

		long numberOfRowsAffected = db.update(getTableName(), values, "_id=?", new String[] {id});

		Log.d(getTag(),
				String.format("Updated object [table=%s, id=%s, numberOfRowsAffected=%s]",
						getTableName(), id, numberOfRowsAffected));

	}

	/**
	 * Unlike the other operations, delete has no overload taking a caller's database, so it always
	 * opens and closes its own connection.
	 */
	public void delete(Integer id) {
		SQLiteDatabase db = databaseManager.getWritableDatabase();
		try {
			int numberOfItemsDeleted = db.delete(getTableName(), "_id=?", new String[] {id.toString()});
			Log.d(getTag(),
					String.format("Deleted object [table=%s, numberOfItemsDeleted=%s, id=%s]",
							getTableName(), numberOfItemsDeleted, id));
		} finally {
			db.close();
		}
	}

	// Implemented by specific Dao implementations to populate the content values for a specific table from the object
	abstract void populateContentValues(ContentValues contentValues, T object);

	// Implemented by specific Dao implementations to populate the Object based on the cursor values
	abstract T populateCursor(Cursor cursor);

	// Implemented by specific Dao implementations to provide table name
	abstract String getTableName();

	// Implemented by specific Dao implementations to provide logging tag
	abstract String getTag();

	/**
	 * Supplies the primary key used by update's _id filter. These abstract methods are
	 * package-private, so implementations must live in this package.
	 */
	abstract Integer getId(T object);
}
