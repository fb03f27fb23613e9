/*
 * Holds the values passed between the backup service and the per-table handlers as an untyped
 * key-to-value map. Typed accessors cast the stored values for the row id, the insert values and
 * the file name.
 */
package au.com.ixmelix.android.triathlon.free.service.backup;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.Map;

public class BackupContext {

	public static final String BACKUP_AREAS = "backupAreas";

	public static final String ROW_ID = "rowId";

	public static final String INSERT_CONTENT_VALUES = "insertContentValues";

	public static final String FILE_NAME = "fileName";

	/**
	 * Any key may be stored under any type. The typed getters cast on read, so a wrong type stored
	 * under a known key only fails, with a ClassCastException, when it is read back.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void setRowId(Long rowId) {
		set(ROW_ID, rowId);
	}

	public Long getRowId() {
		return (Long) get(ROW_ID);
	}

	public void setInsertContentValues(ContentValues insertContentValues) {
		set(INSERT_CONTENT_VALUES, insertContentValues);
	}

	public ContentValues getInsertContentValues() {
		return (ContentValues) get(INSERT_CONTENT_VALUES);
	}

	public void setFileName(String fileName) {
		set(FILE_NAME, fileName);
	}

	public String getFileName() {
		return (String) get(FILE_NAME);
	}
}
