/*
 * Reads the tool table into Tool objects. Each finder takes an open database from the caller but
 * closes it before returning, so a database passed in cannot be used again afterwards.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.triathlon.free.domain.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Data accessor class for Tool related tables.
 */
public class ToolDao {
	
	public Tool findToolById(SQLiteDatabase db, String toolId) {
		Log.d(getClass().getSimpleName(), String.format("Finding Tool by [toolId=%s]", toolId));
		// Null is returned when no row has the id.
		Tool tool = null;
		try {
			Cursor c = db.rawQuery("select * from tool where _id=?", new String[]{toolId});
			if (c.moveToFirst()) {
				tool = populateTool(c);
			}
			c.close();
		} finally {
			db.close();
		}
		return tool;
	}


	public List<Tool> findAllTools(SQLiteDatabase db) {
		Log.d(getClass().getSimpleName(), "Finding All Tools");
		List<Tool> tools = new ArrayList<Tool>();
		try {
			// The query has no order by, so tools come back in whatever order SQLite returns them.
			Cursor c = db
					.rawQuery("select * from tool ", null);
			
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					tools.add(populateTool(c));
					c.moveToNext();
				}
			}
			c.close();
		} finally {
			db.close();
		}
		return tools;
	}

	private Tool populateTool(Cursor c) {
		Tool tool = new Tool();
		tool.setId(c.getInt(c.getColumnIndex("_id")));
		tool.setName(c.getString(c.getColumnIndex("name")));
		tool.setDescription(c.getString(c.getColumnIndex("description")));
		tool.setActivityClass(c.getString(c.getColumnIndex("activity_class")));
		return tool;
	}
}
