/*
 * Describes the activity_template table to the backup process. Only rows that belong to
 * user-created week templates are written, but every row in the backup is imported. On import,
 * fk_wt_id is remapped through the id recorded under "week_template-" plus the old id, and the old
 * _id is saved and removed. After insert, the new row id is recorded under "activity_template-"
 * plus that old id. The old id passes between the two import calls through a field, so they must
 * run in order for each row.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupImportUtils;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class ActivityTemplateTableBackup implements TableBackup {

    // Don't export template Activity Templates
    
    private Integer oldId;
    
    public String getTableName() {
        return "activity_template";
    }

    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("type", TableColumnType.TEXT));
        cols.add(new TableColumn("description_metric", TableColumnType.TEXT));
        cols.add(new TableColumn("description_imperial", TableColumnType.TEXT));
        cols.add(new TableColumn("fk_wt_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_wd_id", TableColumnType.INTEGER));
        
        return cols;
    }

    /**
     * The detail holds the row's column values split on "<!>"; index 4 is fk_wt_id, the fifth
     * entry in getColumns, so reordering the columns changes which value is tested.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        List<String> details = BackupImportUtils.convertIntoList(detail.toString(), "<!>");
        
        Integer fkWeekTemplateId = Integer.valueOf(details.get(4));
        
        // A row is skipped when its week template id is below
        // USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START.
        return fkWeekTemplateId >= Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START;
    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
        ContentValues insertContentValues = backupContext.getInsertContentValues();
        
        Integer weekTemplateOldId = (Integer) insertContentValues.get("fk_wt_id");
        
        // An old fk_wt_id of 3 looks up "week_template-3", so week templates must be imported
        // before their activity templates.
        Long weekTemplateNewId = (Long) backupContext.get("week_template-" + weekTemplateOldId );
        
        insertContentValues.put("fk_wt_id", weekTemplateNewId);
        
        // pull id
        oldId = (Integer) insertContentValues.get("_id");
        
        // remove this as we must generate a new id
        insertContentValues.remove("_id");
        
    }
    
    public void postInsertOnImport(BackupContext backupContext) {
        // An old _id of 9 inserted as row 55 is recorded as "activity_template-9" → 55.
        backupContext.set(this.getTableName() + "-" + oldId, backupContext.getRowId());
    }

}
