/*
 * Describes the activity table to the backup process as an ordered column list. It writes and
 * imports every row. On import, preInsertOnImport remaps fk_wt_id to the new week id, saves the
 * backed-up _id and drops it from the insert values. After the row is inserted, postInsertOnImport
 * records the old-to-new id pair. The two import calls must run in that order for each row,
 * because the old id passes between them through a field.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class ActivityTableBackup implements TableBackup {
    
    /**
     * Old _id of the row currently being imported, set in preInsertOnImport and read in
     * postInsertOnImport; each row overwrites it, so one instance handles one row at a time.
     */
    private Integer oldId;

    public String getTableName() {
        return "activity";
    }

    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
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
        cols.add(new TableColumn("fk_wt_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_wd_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_running_shoe_id", TableColumnType.INTEGER));
        
        return cols;
    }

    /**
     * The detail string is ignored, so every activity row is written to the backup.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }
    
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
        
        ContentValues insertContentValues = backupContext.getInsertContentValues();
        
        // update fk_wt_id with new id
        Integer weekOldId = (Integer) insertContentValues.get("fk_wt_id");
        
        // The key uses the same "table-oldId" form the post-insert step writes, so week rows must
        // already be imported; an old fk_wt_id of 7 looks up "week-7".
        Long weekNewId = (Long) backupContext.get("week-" + weekOldId);
        
        insertContentValues.put("fk_wt_id", weekNewId);
        
        // pull id
        oldId = (Integer) insertContentValues.get("_id");
        
        
        // remove this as we must generate a new id
        insertContentValues.remove("_id");
        
        
    }
    
    public void postInsertOnImport(BackupContext backupContext) {
        
        // An activity with old _id 12 inserted as row 40 is stored as "activity-12" → 40, which
        // EventTableBackup reads to remap fk_activity_id.
        backupContext.set(this.getTableName() + "-" + oldId, backupContext.getRowId());
    
    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }
}
