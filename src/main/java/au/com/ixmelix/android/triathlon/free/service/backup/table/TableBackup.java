/*
 * Contract for backing up and restoring one database table: the table name, its typed columns, a
 * per-row filter for writing, and import hooks that share a BackupContext.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;

import java.util.List;

public interface TableBackup
{
    public String getTableName();
    public List<TableColumn> getColumns();
    public boolean shouldWriteOnBackup ( StringBuffer rowBuffer );
    
    public void preInsertOnImport( BackupContext context, SQLiteDatabase db );
    public void postInsertOnImport( BackupContext context );
    public boolean shouldInsertOnImport( BackupContext context );
}
