package au.com.ixmelix.android.triathlon.free.service.backup;

import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackupImportUtils {

	private BackupImportUtils() {
	}

	/**
	 * This separator contains no regex metacharacters, so split() treats it literally. It also
	 * keeps column lists free of commas, which separate header pairs.
	 */
	public static final String FIELDS_SEPARATOR = "<!>";

	public static final String COMMA = ",";

	/**
	 * Marker for NULL or blank values. A stored text equal to this marker is also left unset on
	 * import.
	 */
	public static final String EMPTY = "EMPTY";

	public static final String EQUALS = "=";

	public static final String OPEN_SQUARE_BRACKET = "[";

	public static final String CLOSE_SQUARE_BRACKET = "]";

	public static final String OPEN_PARENTHESES = "(";

	public static final String CLOSE_PARENTHESES = ")";

	/**
	 * These are the keys of the BACKUP_AREAS map that backupData reads.
	 */
	public static final String TEMPLATES = "TEMPLATES";

	public static final String PLANS = "PLANS";

	public static final String OFF_PLAN = "OFF_PLAN";

	public static final String EVENTS = "EVENTS";

	public static final String RACE_CHECKLIST = "RACE_CHECKLIST";

	public static final String TRAINING_FATIGUE = "TRAINING_FATIGUE";

	public static final String BODY_METRICS = "BODY_METRICS";

	public static final String RUNNING_SHOE = "RUNNING_SHOE";

	public static final String IMPORT_FILE = "IMPORT_FILE";

	public static final String SEND_EMAIL = "SEND_EMAIL";

	/**
	 * Turns into a String the names of the given columns separating them by
	 * the FIELDS_SEPARATOR value.
	 * 
	 * @param cols
	 *            list to process
	 * @return separated values by the FIELDS_SEPARATOR value
	 */
	public static final String convertIntoString(List<TableColumn> cols) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < cols.size(); i++) {
			if (i > 0) {
				buffer.append(FIELDS_SEPARATOR);
			}
			buffer.append(cols.get(i).getName());
		}
		return buffer.toString();
	}

	/**
	 * Turns into a List values contained in the line as a String separating by
	 * the separator value.
	 * 
	 * @param line
	 *            line to process
	 * @param separator
	 *            to use for splitting the values
	 * @return list of values
	 */
	public static final List<String> convertIntoList(String line, String separator) {
		List<String> cols = new ArrayList<String>();
		// split takes a regex and drops trailing empty strings: "a<!>b<!>" gives [a, b].
		String[] colsSplit = line.split(separator);
		for (String colName : colsSplit) {
			cols.add(colName);
		}
		return cols;
	}

	/**
	 * String containing key value pairs separated by commas. A Map containing
	 * the key value pairs is returned.
	 * 
	 * @param line
	 *            line to process
	 * @param separator
	 *            not used, pairs are always separated by COMMA
	 * @return map that contains the key and value pairs
	 */
	public static final Map<String, Object> getKeyValueMap(String line, String separator) {
		Map<String, Object> definitions = new HashMap<String, Object>();
		// "#TABLE_START[name=week,columns=(id<!>name)]" gives {name=week, columns=[id, name]}.
		// Without both brackets the whole line is parsed.
		int openSquareBracket = line.indexOf(OPEN_SQUARE_BRACKET);
		int closeSquareBracket = line.indexOf(CLOSE_SQUARE_BRACKET);
		if (openSquareBracket != -1 && closeSquareBracket != -1) {
			line = line.substring(openSquareBracket + 1, closeSquareBracket);
		}
		String[] definitionsSplit = line.split(COMMA);
		for (String definition : definitionsSplit) {
			// Each pair needs an '=', else index 1 is out of bounds. A value starting with '(' is
			// assumed to end with ')', and its last character is dropped.
			String[] keyValueSplit = definition.split(EQUALS);
			String key = keyValueSplit[0];
			String value = keyValueSplit[1];
			if (value.startsWith(OPEN_PARENTHESES)) {
				String columnsFromDefinition = value.substring(1, value.length() - 1);
				List<String> cols = convertIntoList(columnsFromDefinition, FIELDS_SEPARATOR);
				definitions.put(key, cols);
			} else {
				definitions.put(key, value);
			}
		}
		return definitions;
	}

	/**
	 * Returns the TableColumn that matches the name from the list provided.
	 * 
	 * @param tableColumns
	 *            list of table columns
	 * @param name
	 *            name of the TableColumn
	 * @return TableColumn that matches the name from the list provided
	 */
	public static final TableColumn getTableColumn(List<TableColumn> tableColumns, String name) {
		for (TableColumn tableColumn : tableColumns) {
			// Exact, case-sensitive match. An unknown name throws, which aborts the whole import
			// transaction.
			if (tableColumn.getName().equals(name)) {
				return tableColumn;
			}
		}
		throw new IllegalArgumentException(String.format("A TableColumn could not be found for [tableName=%s]", name));
	}
}
