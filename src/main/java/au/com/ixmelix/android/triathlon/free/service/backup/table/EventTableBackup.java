/*
 * Describes the event table to the backup process. Every row is written and imported. On import,
 * the old _id is saved and removed. Two foreign keys are then rewritten: fk_training_program_id
 * through the "training_program-" entries and fk_activity_id through the "activity-" entries that
 * ActivityTableBackup records. Training programs and activities must therefore be imported before
 * events. After insert, the new row id is recorded under "event-" plus the old id, which
 * EventResultTableBackup then looks up.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class EventTableBackup implements TableBackup {
    
    /**
     * Holds one row's backed-up _id between the two import calls; each row overwrites it.
     */
    private Integer oldId;

    public String getTableName() {
        return "event";
    }

    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_training_program_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_activity_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("name", TableColumnType.TEXT));
        cols.add(new TableColumn("event_date", TableColumnType.DATE));
        cols.add(new TableColumn("sub_category", TableColumnType.TEXT));
        cols.add(new TableColumn("registered_flag", TableColumnType.BOOLEAN));
        cols.add(new TableColumn("location", TableColumnType.TEXT));
        cols.add(new TableColumn("website", TableColumnType.TEXT));
        cols.add(new TableColumn("comments", TableColumnType.TEXT));
        
        return cols;
    }

    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }

    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
        ContentValues insertContentValues = backupContext.getInsertContentValues();
        
        // pull id
        oldId = (Integer) insertContentValues.get("_id");
        
        // remove this as we must generate a new id
        insertContentValues.remove("_id");
        
        // training program
        Integer trainingProgramOldId = (Integer) insertContentValues.get("fk_training_program_id");
        
        // An old training program id of 2 looks up "training_program-2"; the Long found there
        // replaces the backed-up value.
        Long trainingProgramNewId = (Long) backupContext.get("training_program-" + trainingProgramOldId);
        
        insertContentValues.put("fk_training_program_id", trainingProgramNewId);
        
        // scheduled activity
        Integer activityOldId = (Integer) insertContentValues.get("fk_activity_id");
        
        // If activity 12 was inserted as row 40, "activity-12" gives 40 for fk_activity_id.
        Long activityNewId = (Long) backupContext.get("activity-" + activityOldId);
        
        insertContentValues.put("fk_activity_id", activityNewId);
    }
    
    public void postInsertOnImport(BackupContext backupContext) {
        
        // An event with old _id 8 inserted as row 17 is stored as "event-8" → 17.
        backupContext.set(this.getTableName() + "-" + oldId, backupContext.getRowId());
    
    }
    
    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }
}
