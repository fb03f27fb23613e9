/*
 * Describes the event_result_leg table to the backup process. Every row is written and imported.
 * On import, only fk_event_result_id is rewritten, using the new id that EventResultTableBackup
 * recorded under "event_result-" plus the old id. Event results must therefore be imported before
 * their legs. Unlike the parent tables, the leg's own _id is left in the insert values and no
 * mapping is recorded afterward.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class EventResultLegTableBackup implements TableBackup {

    public String getTableName() {
        return "event_result_leg";
    }

    /**
     * fk_event_result_id is second in the list and is the only column remapped on import.
     */
    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_event_result_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("activity_type", TableColumnType.TEXT));
        cols.add(new TableColumn("hour_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("minute_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("second_duration", TableColumnType.INTEGER));
        cols.add(new TableColumn("distance", TableColumnType.REAL));
        cols.add(new TableColumn("distance_unit", TableColumnType.TEXT));
        cols.add(new TableColumn("comments", TableColumnType.TEXT));
        cols.add(new TableColumn("personal_best_flag", TableColumnType.BOOLEAN));
        
        return cols;
    }

    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }

    /**
     * If old event result 5 was inserted as row 21, the lookup of "event_result-5" gives 21, and
     * that value replaces fk_event_result_id.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
        ContentValues insertContentValues = backupContext.getInsertContentValues();
        
        Integer eventResultOldId = (Integer) insertContentValues.get("fk_event_result_id");
        
        Long eventResultNewId = (Long) backupContext.get("event_result-" + eventResultOldId);
        
        // The value put back is the Long taken from the backup context, replacing the backed-up
        // Integer.
        insertContentValues.put("fk_event_result_id", eventResultNewId);
    }

    /**
     * Nothing is recorded here, so leg ids have no old-to-new entry in the backup context.
     */
    public void postInsertOnImport(BackupContext backupContext) {
    }
    
    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

}
