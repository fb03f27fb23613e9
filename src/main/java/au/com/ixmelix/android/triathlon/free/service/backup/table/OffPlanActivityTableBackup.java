/*
 * Describes the off_plan_activity table to the backup process, with no filtering and no id
 * rewriting. Every row is written, and every row is inserted with the values read from the backup.
 * The column list has no _id, and no old-to-new mapping is recorded after an insert.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class OffPlanActivityTableBackup implements TableBackup {

    public String getTableName() {
        return "off_plan_activity";
    }

    /**
     * Unlike the activity table, this list has event_date and no _id or week/day foreign keys;
     * fk_running_shoe_id is carried as stored.
     */
    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("type", TableColumnType.TEXT));
        cols.add(new TableColumn("description_metric", TableColumnType.TEXT));
        cols.add(new TableColumn("description_imperial", TableColumnType.TEXT));
        cols.add(new TableColumn("completed", TableColumnType.BOOLEAN));
        cols.add(new TableColumn("hour_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("minute_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("second_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("distance", TableColumnType.REAL));
        cols.add(new TableColumn("distance_unit", TableColumnType.TEXT));
        cols.add(new TableColumn("comments", TableColumnType.TEXT));
        cols.add(new TableColumn("event_date", TableColumnType.DATE));
        cols.add(new TableColumn("fk_running_shoe_id", TableColumnType.INTEGER));
        
        return cols;
    }

    /**
     * Every row is written; the detail string is not inspected.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }

    /**
     * Left empty, so the insert values reach the database as read from the backup.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {

    }

    /**
     * No entry is added to the backup context for these rows.
     */
    public void postInsertOnImport(BackupContext backupContext) {

    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }
}
