/*
 * Describes the event_result table to the backup process. Every row is written and imported. On
 * import, the old _id is saved and removed, and fk_event_id is remapped through the "event-" entry
 * written by EventTableBackup. After insert, the new row id is recorded under "event_result-" plus
 * the old id for EventResultLegTableBackup to use. Events must therefore come before results, and
 * results before legs. The old id passes between the two import calls through a field.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class EventResultTableBackup implements TableBackup {
    
    /**
     * Carries one row's backed-up _id from preInsertOnImport to postInsertOnImport; it is
     * overwritten for each row.
     */
    private Integer oldId;
    
    public String getTableName() {
        return "event_result";
    }
    
    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_event_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("type", TableColumnType.TEXT));
        cols.add(new TableColumn("personal_best_flag", TableColumnType.BOOLEAN));
        cols.add(new TableColumn("overall_rank", TableColumnType.INTEGER));
        cols.add(new TableColumn("overall_rank_out_of", TableColumnType.INTEGER));
        cols.add(new TableColumn("age_division_rank", TableColumnType.INTEGER));
        cols.add(new TableColumn("age_division_rank_out_of", TableColumnType.INTEGER));
        cols.add(new TableColumn("gender_rank", TableColumnType.TEXT));
        cols.add(new TableColumn("gender_rank_out_of", TableColumnType.TEXT));
        
        return cols;
    }
    
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }
    
    /**
     * _id is read before it is removed; reversing those two steps would leave oldId unset for the
     * post-insert mapping.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
        
        ContentValues insertContentValues = backupContext.getInsertContentValues();
        
        // pull id
        oldId = (Integer) insertContentValues.get("_id");
        
        // remove this as we must generate a new id
        insertContentValues.remove("_id");
        
        Integer eventOldId = (Integer) insertContentValues.get("fk_event_id");
        
        // An old fk_event_id of 4 looks up "event-4", which the event import recorded when that
        // event was inserted.
        Long eventNewId = (Long) backupContext.get("event-" + eventOldId);
        
        insertContentValues.put("fk_event_id", eventNewId);
        
        
    }
    
    public void postInsertOnImport(BackupContext backupContext) {
        
        // An old _id of 6 inserted as row 30 is recorded as "event_result-6" → 30, the key that
        // leg rows use to find their parent.
        backupContext.set(this.getTableName() + "-" + oldId, backupContext.getRowId());
    
    }
    
    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

}
