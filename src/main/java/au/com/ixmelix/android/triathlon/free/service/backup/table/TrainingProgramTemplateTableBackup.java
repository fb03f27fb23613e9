/*
 * Backup description of the training_program_template table that writes only templates whose _id
 * lies in the user-created range, and on import places new rows in that range. Before each insert
 * it checks the table's highest id through TrainingProgramTemplateDao. After the insert it records
 * the old-to-new id pair under "training_program_template-<oldId>" for WeekTemplateTableBackup to
 * remap its fk_tpt_id.
 */
package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupImportUtils;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

public class TrainingProgramTemplateTableBackup implements
        TableBackup
{
    /**
     * Made with a null argument; only findTemplateMaxId is called on it, with the database passed
     * into preInsertOnImport.
     */
    private TrainingProgramTemplateDao trainingProgramTemplateDao;
    private Integer oldId;

    public TrainingProgramTemplateTableBackup()
    {
        trainingProgramTemplateDao = new TrainingProgramTemplateDao( null );
    }

    @Override
    public String getTableName()
    {
        return "training_program_template";
    }

    @Override
    public List<TableColumn> getColumns()
    {
        List<TableColumn> columns = new ArrayList<TableColumn>();

        columns.add( new TableColumn( "_id", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "name", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "duration", TableColumnType.INTEGER ) );

        return columns;
    }

    @Override
    public boolean shouldWriteOnBackup( StringBuffer rowBuffer )
    {
        // Values are split on "<!>", and index 0 is _id because _id is the first listed column.
        List<String> values = BackupImportUtils.convertIntoList( rowBuffer
                .toString(), "<!>" );
        Integer trainingProgramTemplateId = Integer
                .valueOf( values.get( 0 ) );
        // only write out user created training program templates,
        // system training program templates are system managed
        if ( trainingProgramTemplateId >= Constants.USER_CREATED_TEMPLATE_ID_RANGE_START )
        {
            return true;
        }
        return false;
    }

    @Override
    public void preInsertOnImport( BackupContext context, SQLiteDatabase db )
    {
        ContentValues contentValues = context.getInsertContentValues();
        oldId = ( Integer ) contentValues.get( "_id" );
        // If the highest id, say M, is below the range start S, this row is given _id S. Any later
        // row then sees M >= S, its _id is dropped, and SQLite normally assigns one above the
        // current maximum, which keeps imported templates in the user range.
        Integer maxTemplateId = trainingProgramTemplateDao
                .findTemplateMaxId( db );

        // make sure the next available id is in the user created range
        if ( maxTemplateId < Constants.USER_CREATED_TEMPLATE_ID_RANGE_START )
        {
            // template id start from Constants.USER_CREATED_TEMPLATE_ID_RANGE_START
            contentValues.put( "_id",
                    Constants.USER_CREATED_TEMPLATE_ID_RANGE_START );
        }
        else
        {
            contentValues.remove( "_id" );
        }
    }

    @Override
    public void postInsertOnImport( BackupContext context )
    {
        // The key is stored only after the insert, once the new row id is known.
        context.set( getTableName() + "-" + oldId, context.getRowId() );
    }

    @Override
    public boolean shouldInsertOnImport( BackupContext context )
    {
        // always import training program templates
        return true;
    }

}
