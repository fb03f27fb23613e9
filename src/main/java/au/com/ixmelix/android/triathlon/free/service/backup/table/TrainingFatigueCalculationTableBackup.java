/*
 * Backup description of the training_fatigue_calculation table that writes and imports every row
 * unchanged, with no id rewriting or cross-table lookups.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class TrainingFatigueCalculationTableBackup implements
        TableBackup
{

    @Override
    public String getTableName()
    {
        return "training_fatigue_calculation";
    }

    @Override
    public List<TableColumn> getColumns()
    {
        // The column list is built fresh on each call. Its order matches the value positions in a
        // backed-up row, which the other table backups rely on when they index a row by position.
        List<TableColumn> columns = new ArrayList<TableColumn>();

        columns.add( new TableColumn( "created", TableColumnType.DATE ) );
        columns.add( new TableColumn( "activity", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "distance_unit", TableColumnType.TEXT ) );

        columns.add( new TableColumn( "tt1_distance", TableColumnType.REAL ) );
        columns.add( new TableColumn( "tt1_hour_duration", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "tt1_minute_duration", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "tt1_second_duration", TableColumnType.INTEGER ) );

        columns.add( new TableColumn( "tt2_distance", TableColumnType.REAL ) );
        columns.add( new TableColumn( "tt2_hour_duration", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "tt2_minute_duration", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "tt2_second_duration", TableColumnType.INTEGER ) );

        return columns;
    }

    /**
     * No filter applies here, so every stored row goes into the backup.
     */
    @Override
    public boolean shouldWriteOnBackup( StringBuffer rowBuffer )
    {
        return true;
    }

    /**
     * No _id column is listed, so there is no old id to save and no key for later tables to look
     * up. The row is inserted as read.
     */
    @Override
    public void preInsertOnImport( BackupContext context, SQLiteDatabase db )
    {
        // nothing to do

    }

    @Override
    public void postInsertOnImport( BackupContext context )
    {
        // nothing to do

    }

    @Override
    public boolean shouldInsertOnImport( BackupContext context )
    {
        return true;
    }

}
