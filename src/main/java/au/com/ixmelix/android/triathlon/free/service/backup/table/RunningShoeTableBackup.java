/*
 * Describes the running_shoe table to the backup process, with no filtering and no id rewriting.
 * Every row is written and imported. The backed-up _id is listed as a column and is left in the
 * insert values, since the import hooks are empty.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

/**
 * Import/Export for RunningShoes
 */
public final class RunningShoeTableBackup implements TableBackup {

    public String getTableName() {
        return "running_shoe";
    }

    /**
     * created is a DATE column; default_shoe is stored as BOOLEAN.
     */
    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("created", TableColumnType.DATE));
        cols.add(new TableColumn("name", TableColumnType.TEXT));
        cols.add(new TableColumn("default_shoe", TableColumnType.BOOLEAN));
        
        return cols;
    }

    public boolean shouldWriteOnBackup(StringBuffer detail) {
        return true;
    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

    /**
     * Nothing is changed before insert, so each shoe keeps the _id read from the backup.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {
    }

    /**
     * No old-to-new pair is recorded for shoes.
     */
    public void postInsertOnImport(BackupContext backupContext) {
    }

}
