/*
 * Backup description of the week table. On import each week's fk_tpt_id is rewritten to the new id
 * of its training program, its own _id is dropped, and the old-to-new week id pair is recorded as
 * "week-<oldId>".
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class WeekTableBackup implements TableBackup
{

    private Integer oldId;

    @Override
    public String getTableName()
    {
        return "week";
    }

    @Override
    public List<TableColumn> getColumns()
    {
        List<TableColumn> columns = new ArrayList<TableColumn>();

        columns.add( new TableColumn( "_id", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "name", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "number", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "start", TableColumnType.DATE ) );
        columns.add( new TableColumn( "end", TableColumnType.DATE ) );
        columns.add( new TableColumn( "fk_tpt_id", TableColumnType.INTEGER ) );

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
        // The lookup uses the key TrainingProgramTableBackup stored, so program rows must be
        // imported first. For example, fk_tpt_id 7 with "training_program-7" -> 31 becomes 31.
        Integer trainingProgramId = ( Integer ) contentValues.get( "fk_tpt_id" );
        Long newTrainingProgramId = ( Long ) context.get( "training_program"
                + "-" + trainingProgramId );
        contentValues.put( "fk_tpt_id", newTrainingProgramId );

        // Read before the removal below, which would otherwise lose it.
        oldId = ( Integer ) contentValues.get( "_id" );

        contentValues.remove( "_id" );
    }

    @Override
    public void postInsertOnImport( BackupContext context )
    {
        // oldId holds the value from the preceding preInsertOnImport call, so pre and post must
        // alternate per row.
        context.set( getTableName() + "-" + oldId, context.getRowId() );
    }

    @Override
    public boolean shouldInsertOnImport( BackupContext context )
    {
        return true;
    }

}
