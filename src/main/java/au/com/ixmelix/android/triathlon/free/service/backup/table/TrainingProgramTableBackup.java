/*
 * Backup description of the training_program table. On import it drops each row's saved _id so the
 * insert gets a fresh one, then records the old-to-new id pair in the BackupContext for other
 * tables that point at the program.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class TrainingProgramTableBackup implements TableBackup
{
    /**
     * Saved _id of the row being imported, kept from preInsertOnImport until postInsertOnImport
     * for the same row, so the two must run in pairs.
     */
    private Integer oldId;

    @Override
    public String getTableName()
    {
        return "training_program";
    }

    @Override
    public List<TableColumn> getColumns()
    {
        List<TableColumn> columns = new ArrayList<TableColumn>();

        columns.add( new TableColumn( "_id", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "name", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "duration", TableColumnType.INTEGER ) );

        columns.add( new TableColumn( "start", TableColumnType.DATE ) );
        columns.add( new TableColumn( "end", TableColumnType.DATE ) );

        columns.add( new TableColumn( "fk_tpt_id", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "sub_category", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "status", TableColumnType.TEXT ) );

        return columns;
    }

    @Override
    public boolean shouldWriteOnBackup( StringBuffer rowBuffer )
    {
        return true;
    }

    @Override
    public void preInsertOnImport( BackupContext context, SQLiteDatabase db )
    {
        ContentValues contentValues = context.getInsertContentValues();
        oldId = ( Integer ) contentValues.get( "_id" );
        // Removing _id lets the database pick the new id instead of clashing with existing
        // programs.
        contentValues.remove( "_id" );
    }

    @Override
    public void postInsertOnImport( BackupContext context )
    {
        // For example, a program saved as 7 and inserted as row 31 stores "training_program-7" ->
        // 31, the key WeekTableBackup reads to remap fk_tpt_id.
        context.set( getTableName() + "-" + oldId, context.getRowId() );
    }

    @Override
    public boolean shouldInsertOnImport( BackupContext context )
    {
        // always import training programs
        return true;
    }
}
