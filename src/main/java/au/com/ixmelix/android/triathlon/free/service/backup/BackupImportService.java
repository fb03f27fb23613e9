/*
 * Exports chosen database tables to a line-oriented text file and imports such a file back into
 * the database. Every line goes through the encrypter on write and on read, so the file holds one
 * encrypted line per marker or record. Export writes a file-start line. Then, for each selected
 * area and each non-empty table, it writes a table-start line naming the columns, one record line
 * per row and a table-end line, and it finishes with a file-end line. Import decrypts line by line
 * and remembers the latest table-start definition. It turns each record line into typed
 * ContentValues and lets the table's handler veto, prepare and follow up each insert, all inside
 * one transaction.
 */
package au.com.ixmelix.android.triathlon.free.service.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.common.encryption.DesStringEncrypter;
import au.com.ixmelix.android.email.EmailUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.FileManager;
import au.com.ixmelix.android.megathlon.free.exception.ImportExportException;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.service.backup.table.ActivityTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.ActivityTemplateTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.BodyMetricTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.EventResultLegTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.EventResultTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.EventTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.OffPlanActivityTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.ProductTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.PurchaseTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.RaceChecklistTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.RunningShoeTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TrainingFatigueCalculationTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TrainingProgramTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TrainingProgramTemplateTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.WeekTableBackup;
import au.com.ixmelix.android.triathlon.free.service.backup.table.WeekTemplateTableBackup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupImportService {

	private static final String TAG = "BackupImportService";

	/**
	 * Shared by write and importData, so a file is decrypted by the same kind of encrypter, built
	 * with the same argument, that encrypted it.
	 */
	private final DesStringEncrypter encrypter = new DesStringEncrypter(TAG);

	private static final String NEW_LINE = "\n";

	/**
	 * Import tells markers from records with startsWith on these prefixes. FILE_START and
	 * TABLE_START lines carry a bracketed key=value list after the prefix.
	 */
	private static final String FILE_START = "#FILE_START";

	private static final String TABLE_START = "#TABLE_START";

	private static final String TABLE_END = "#TABLE_END";

	private static final String FILE_END = "#FILE_END";

	private final Context context;

	private final DatabaseManager databaseManager;

	/**
	 * Keys are the table names written in each table-start line. Import looks the handler up by
	 * the name read from the file, so each key must equal its handler's getTableName() for a
	 * backup to restore.
	 */
	private final Map<String, TableBackup> tableMap;

	public BackupImportService(Context context) {
		this.context = context;
		databaseManager = new DatabaseManager(context);
		tableMap = new HashMap<String, TableBackup>();
		tableMap.put("running_shoe", new RunningShoeTableBackup());
		tableMap.put("training_program_template", new TrainingProgramTemplateTableBackup());
		tableMap.put("week_template", new WeekTemplateTableBackup());
		tableMap.put("activity_template", new ActivityTemplateTableBackup());
		tableMap.put("productv3", new ProductTableBackup());
		tableMap.put("purchasev3", new PurchaseTableBackup());
		tableMap.put("training_program", new TrainingProgramTableBackup());
		tableMap.put("week", new WeekTableBackup());
		tableMap.put("activity", new ActivityTableBackup());
		tableMap.put("off_plan_activity", new OffPlanActivityTableBackup());
		tableMap.put("training_fatigue_calculation", new TrainingFatigueCalculationTableBackup());
		tableMap.put("body_metric", new BodyMetricTableBackup());
		tableMap.put("race_checklist", new RaceChecklistTableBackup());
		tableMap.put("event", new EventTableBackup());
		tableMap.put("event_result", new EventResultTableBackup());
		tableMap.put("event_result_leg", new EventResultLegTableBackup());
	}

	/**
	 * Backs up data contained in the database to a file in the public storage
	 * directory. The backup content depends on the areas that want to be
	 * backed up.
	 * 
	 * @param backupContext
	 *            contains extra info
	 * @throws BackupException
	 */
	@SuppressWarnings("unchecked")
	public void backupData(BackupContext backupContext) throws BackupException {

		final String fileName = backupContext.getFileName();
		// Each area flag tested below is unboxed in its if test, so this map must hold a non-null
		// Boolean for every one of the eight area keys.
		final Map<String, Boolean> backupAreas = (Map<String, Boolean>) backupContext.get(BackupContext.BACKUP_AREAS);
		Log.i(TAG, String.format("Backing up data [fileName=%s]", fileName));
		FileWriter writer = null;
		try {
			File dirPublic = FileManager.getPublicStorageDir(context);
			// With no public storage directory, the user sees a toast and the method returns
			// without writing a file or throwing.
			if (dirPublic == null) {
				Toast.makeText(context,
						context.getString(R.string.error_import_export) + context.getString(R.string.error_import_export_no_permission),
						Toast.LENGTH_LONG).show();
				return;
			}
			File backupFile = new File(dirPublic, fileName);
			writer = new FileWriter(backupFile);
			// The header records the database version and today's date as dd/MM/yyyy. Import only
			// checks the prefix of this line and ignores its contents.
			write(writer, String.format(FILE_START + "[db_version=%s,generated_date=%s]\n",
					DatabaseManager.getDatabaseVersion(), DateUtils.convertFromDateToString(DateUtils.today(), "dd/MM/yyyy")));

			// Tables are written in the order listed here, and import inserts rows in file order,
			// so this order is also the order in which rows are restored.
			if (backupAreas.get(BackupImportUtils.TEMPLATES)) {
				processTable(writer, tableMap.get("training_program_template"));
				processTable(writer, tableMap.get("week_template"));
				processTable(writer, tableMap.get("activity_template"));
				processTable(writer, tableMap.get("productv3"));
				processTable(writer, tableMap.get("purchasev3"));
			}

			if (backupAreas.get(BackupImportUtils.PLANS)) {
				processTable(writer, tableMap.get("training_program"));
				processTable(writer, tableMap.get("week"));
				processTable(writer, tableMap.get("activity"));
			}

			if (backupAreas.get(BackupImportUtils.OFF_PLAN)) {
				processTable(writer, tableMap.get("off_plan_activity"));
			}

			if (backupAreas.get(BackupImportUtils.EVENTS)) {
				processTable(writer, tableMap.get("event"));
				processTable(writer, tableMap.get("event_result"));
				processTable(writer, tableMap.get("event_result_leg"));
			}

			if (backupAreas.get(BackupImportUtils.RACE_CHECKLIST)) {
				processTable(writer, tableMap.get("race_checklist"));
			}

			if (backupAreas.get(BackupImportUtils.TRAINING_FATIGUE)) {
				processTable(writer, tableMap.get("training_fatigue_calculation"));
			}

			if (backupAreas.get(BackupImportUtils.BODY_METRICS)) {
				processTable(writer, tableMap.get("body_metric"));
			}

			if (backupAreas.get(BackupImportUtils.RUNNING_SHOE)) {
				processTable(writer, tableMap.get("running_shoe"));
			}

			write(writer, FILE_END);
			// Flushing before the email step means the file at backupFile's path already holds
			// everything written so far when it is attached.
			writer.flush();
			// SEND_EMAIL must be set to a non-null Boolean, since it is unboxed in the if test.
			Boolean sendEmail = (Boolean) backupContext.get(BackupImportUtils.SEND_EMAIL);
			if (sendEmail) {
				EmailUtils.sendWithAttachment("", context.getString(R.string.backup_email_subject),
						context.getString(R.string.backup_email_body), context, backupFile.getPath());
			}
		} catch (ImportExportException exception) {
			// Rewrapped with the same message and without logging, unlike the IOException branch
			// below.
			throw new BackupException(exception.getMessage(), exception);
		} catch (IOException exception) {
			String message = "Exception while trying to write to [" + fileName + "].";
			Log.e(TAG, message, exception);
			throw new BackupException(message, exception);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException exception) {
					String message = "Exception while trying to close file writer [" + fileName + "].";
					Log.e(TAG, message, exception);
					// A close failure is also reported as BackupException. Because it is thrown
					// from finally, it replaces any exception already on its way out.
					throw new BackupException(message, exception);
				}
			}
		}
	}

	/**
	 * Gets all rows from table defined by the 'tableBackup' and writes them on
	 * a new line in the file writer.
	 * 
	 * @param fileWriter
	 *            file writer
	 * @param tableBackup
	 *            class that contains table info
	 * @throws IOException
	 */
	private void processTable(FileWriter fileWriter, TableBackup tableBackup) throws IOException {
		// Each processTable call opens the database and closes it in finally, so every table is
		// read with its own handle.
		SQLiteDatabase database = databaseManager.getReadableDatabase();
		Cursor cursor = null;
		try {
			String selectStatement = "select * from " + tableBackup.getTableName();
			cursor = database.rawQuery(selectStatement, null);
			// An empty table writes nothing, not even start and end markers, so the file holds no
			// definition for it.
			if (cursor.moveToFirst()) {
				// The column list comes from the handler, not the cursor, so the exported columns
				// and their order follow getColumns(). For example, columns id and name give
				// columns=(id<!>name).
				write(fileWriter,
						String.format(TABLE_START + "[name=%s,columns=(%s)]", tableBackup.getTableName(),
								BackupImportUtils.convertIntoString(tableBackup.getColumns())));
				while (!cursor.isAfterLast()) {
					StringBuffer record = new StringBuffer();
					for (int i = 0; i < tableBackup.getColumns().size(); i++) {
						if (i > 0) {
							record.append(BackupImportUtils.FIELDS_SEPARATOR);
						}
						TableColumn tableColumn = tableBackup.getColumns().get(i);
						String value = null;
						int columnIndex = cursor.getColumnIndex(tableColumn.getName());
						// A NULL column of any type is written as the empty marker, which import
						// leaves unset.
						if (cursor.isNull(columnIndex)) {
							// NULL values of any type become the EMPTY marker, which import leaves
							// out of the insert values.
							record.append(BackupImportUtils.EMPTY);
							continue;
						}
						switch (tableColumn.getType()) {
						case TEXT:
							value = cursor.getString(columnIndex);
							break;
						case DATE:
							// Dates are stored as long values and written as their decimal text,
							// which import reads back with Long.valueOf.
							Long dateLong = cursor.getLong(columnIndex);
							value = dateLong.toString();
							break;
						case INTEGER:
						case BOOLEAN:
							// BOOLEAN is written the same way as INTEGER, as the stored integer's
							// text.
							Integer integer = cursor.getInt(columnIndex);
							value = integer.toString();
							break;
						case REAL:
							Double real = cursor.getDouble(columnIndex);
							// Double.toString gives text that Double.valueOf parses back. For
							// example, 1.5 becomes "1.5" and 1e10 becomes "1.0E10".
							value = real.toString();
							break;
						}

						// A blank TEXT value is also written as EMPTY, so on import it cannot be
						// told apart from NULL and its column is left unset.
						if (StringUtils.isBlank(value)) {
							record.append(BackupImportUtils.EMPTY);
						} else {
							record.append(value);
						}
					}
					// The handler sees the fully joined record and may drop it. A dropped row is
					// skipped, but the cursor still advances.
					if (tableBackup.shouldWriteOnBackup(record)) {
						write(fileWriter, record.toString());
					}

					cursor.moveToNext();
				}
				write(fileWriter, TABLE_END);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}

	/**
	 * Encrypts the value, writes it in the file and puts a new line at the end.
	 * 
	 * @param fileWriter
	 *            file writer
	 * @param value
	 *            value to write
	 * @throws IOException
	 */
	private void write(FileWriter fileWriter, String value) throws IOException {
		Log.v(TAG, String.format("Before [%s]", value));
		// Each value is encrypted whole and followed by a newline, so importData can decrypt one
		// value per readLine. The header string carries its own newline inside the encrypted text.
		String encrypted = encrypter.encrypt(value);
		fileWriter.append(encrypted + NEW_LINE);
	}

	/**
	 * Imports data from the specified encrypted backup file.
	 * 
	 * @param backupContext
	 *            contains extra info
	 * @throws BackupException
	 */
	public void importData(BackupContext backupContext) throws BackupException {
		final String fileName = backupContext.getFileName();
		// A null file name is reported with the same toast as a missing storage permission, and
		// nothing is imported.
		if(fileName == null){
			Toast.makeText(context, context.getString(R.string.error_import_export) + context.getString(R.string.error_import_export_no_permission),
					Toast.LENGTH_LONG).show();
			return;			
		}
		Log.i(TAG, String.format("Importing up data [fileName=%s]", fileName));
		// Unlike in backupData, the name is used as a path as given and is not resolved against
		// the public storage directory.
		File backupFile = new File(fileName);
		try (BufferedReader reader = new BufferedReader(new FileReader(backupFile))) {
			// This check runs before the database is opened, so a rejected file leaves the
			// database untouched.
			if (!reader.ready()) {
				throw new BackupException("The file is not ready to be read.");
			}
			// A single context is reused for every record of this import and shadows the Android
			// context field. Each record replaces its insert values and row id, so anything else a
			// handler stores in it carries over to later records.
			BackupContext context = new BackupContext();
			String fileLineRead = null;
			// Holds the name and column list from the latest table-start line. Record lines are
			// read against it until a table-end line clears it.
			Map<String, Object> tableDefinition = null;
			SQLiteDatabase database = databaseManager.getWritableDatabase();
			// All inserts share one transaction that is marked successful only after the whole
			// file has been read. An exception while parsing or inserting therefore reaches
			// endTransaction unmarked, and every insert is rolled back.
			database.beginTransaction();
			try {
				while ((fileLineRead = reader.readLine()) != null) {
					fileLineRead = encrypter.decrypt(fileLineRead);
					if (fileLineRead.startsWith(FILE_START)) {
						Log.d(TAG, String.format("Started processing [fileName=%s]", fileName));
					} else if (fileLineRead.startsWith(TABLE_START)) {
						// For example, #TABLE_START[name=week,columns=(id<!>name)] gives name →
						// "week" and columns → [id, name].
						tableDefinition = BackupImportUtils.getKeyValueMap(fileLineRead, BackupImportUtils.COMMA);
						Log.d(TAG, String.format("Table start [fileLineRead=%s]", fileLineRead));
					} else if (fileLineRead.startsWith(TABLE_END)) {
						tableDefinition = null;
						Log.d(TAG, "Table end");
					} else if (fileLineRead.startsWith(FILE_END)) {
						Log.d(TAG, String.format("Finished processing [fileName=%s]", fileName));
					} else {
						Log.d(TAG, String.format("Processing line [fileLineRead=%s]", fileLineRead));
						// The file's column order, not the handler's, decides which value belongs
						// to which column, so a backup remains readable if the handler's columns
						// are reordered.
						List<String> values = BackupImportUtils.convertIntoList(fileLineRead, BackupImportUtils.FIELDS_SEPARATOR);
						ContentValues insertContentValues = new ContentValues();
						String tableName = (String) tableDefinition.get("name");
						TableBackup tableBackup = tableMap.get(tableName);
						@SuppressWarnings("unchecked")
						List<String> columns = (List<String>) tableDefinition.get("columns");
						for (int i = 0; i < columns.size(); i++) {
							// Every column named in the file must be known to the handler, or
							// getTableColumn throws IllegalArgumentException. That exception is
							// not wrapped in BackupException, and it rolls the transaction back.
							TableColumn tableColumn = BackupImportUtils.getTableColumn(tableBackup.getColumns(), columns.get(i));
							String value = values.get(i);
							// EMPTY and blank values are left out of the ContentValues, so that
							// column takes the table's default or NULL on insert.
							if (!StringUtils.isBlank(value) && !BackupImportUtils.EMPTY.equals(value)) {
								switch (tableColumn.getType()) {
								case BOOLEAN:
								case INTEGER:
									// A value that does not parse for its column type throws
									// NumberFormatException, which rolls the whole import back.
									insertContentValues.put(tableColumn.getName(), Integer.valueOf(value));
									break;
								case DATE:
									insertContentValues.put(tableColumn.getName(), Long.valueOf(value));
									break;
								case REAL:
									insertContentValues.put(tableColumn.getName(), Double.valueOf(value));
									break;
								case TEXT:
									insertContentValues.put(tableColumn.getName(), value);
									break;
								}
							}
						}
						context.setInsertContentValues(insertContentValues);
						// The handler can veto each row after seeing its values. preInsertOnImport
						// runs with the open database before the insert, and postInsertOnImport
						// runs after it with the new row id set in the context.
						if (tableBackup.shouldInsertOnImport(context)) {
							tableBackup.preInsertOnImport(context, database);
							Long rowId = database.insert(tableName, null, insertContentValues);
							context.setRowId(rowId);
							// insert returns -1 on failure instead of throwing. The failure is
							// only logged, the import goes on, and postInsertOnImport still runs
							// with a row id of -1.
							if (rowId == -1) {
								Log.e(TAG, String.format("Creation of record in [tableName=%s] failed [values=%s].", tableName,
										insertContentValues));
							} else {
								Log.v(TAG, String.format("Created [rowId=%s] in [tableName=%s]", rowId, tableName));
							}
							tableBackup.postInsertOnImport(context);
						}
					}
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
				// The database is closed even after a rollback, and the reader is closed after it
				// by try-with-resources.
				database.close();
			}

		} catch (IOException exception) {
			// Read and open failures, including a missing file, are wrapped together with the file
			// name.
			throw new BackupException("Exception while trying to import data from [" + fileName + "].", exception);
		}
	}
}
