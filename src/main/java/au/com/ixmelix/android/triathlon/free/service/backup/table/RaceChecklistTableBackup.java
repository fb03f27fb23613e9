/*
 * Describes the race_checklist table to the backup process, with no filtering and no id rewriting.
 * Every row is written and inserted. The backed-up _id stays in the insert values because
 * preInsertOnImport leaves them unchanged.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class RaceChecklistTableBackup implements TableBackup {

    public String getTableName() {
        return "race_checklist";
    }

    /**
     * The checklist rows hold no foreign keys, so no column needs remapping.
     */
    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("category", TableColumnType.TEXT));
        cols.add(new TableColumn("item_name", TableColumnType.TEXT));
        cols.add(new TableColumn("checked", TableColumnType.BOOLEAN));
        
        return cols;
    }

    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }

    /**
     * Empty, so the _id from the backup is kept in the insert values.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
    }

    public void postInsertOnImport(BackupContext backupContext) {

    }

    /**
     * Every row in the backup is inserted.
     */
    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

}
