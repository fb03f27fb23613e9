/*
 * Describes the body_metric table to the backup process, with no filtering and no id rewriting.
 * Every row is written and every row is inserted exactly as it is read. The column list leaves out
 * _id, and nothing is recorded in the backup context after an insert.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class BodyMetricTableBackup implements TableBackup {

    public String getTableName() {
        return "body_metric";
    }

    /**
     * The order of this list sets the order of values per row; event_date is the only DATE column.
     */
    public List<TableColumn> getColumns() {
       List<TableColumn> cols = new ArrayList<TableColumn>();
       cols.add(new TableColumn("type", TableColumnType.TEXT));
       cols.add(new TableColumn("description_metric", TableColumnType.TEXT));
       cols.add(new TableColumn("description_imperial", TableColumnType.TEXT));
       cols.add(new TableColumn("hour_duration", TableColumnType.INTEGER));
       cols.add(new TableColumn("minute_duration", TableColumnType.INTEGER));
       cols.add(new TableColumn("second_duration", TableColumnType.INTEGER));
       cols.add(new TableColumn("value", TableColumnType.REAL));
       cols.add(new TableColumn("value_unit", TableColumnType.TEXT));
       cols.add(new TableColumn("comments", TableColumnType.TEXT));
       cols.add(new TableColumn("event_date", TableColumnType.DATE));
       
       return cols;
    }

    /**
     * Every body metric row is written; the detail string is not inspected.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail ) {
        return true;
    }
    
    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }
    
    /**
     * Nothing to remap: the row has no foreign keys and no _id in its column list.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
    }

    /**
     * No old-to-new id pair is recorded for this table.
     */
    public void postInsertOnImport(BackupContext backupContext) {
    }

}
