/*
 * Backup description of the week_template table, paired with TrainingProgramTemplateTableBackup.
 * Backups keep only week templates whose parent template id is in the user-created range, the same
 * test that parent table applies to itself. On import the parent id is remapped through the
 * "training_program_template-<oldId>" key. The row's own id is placed in the user week-template
 * range, and the old-to-new pair is recorded as "week_template-<oldId>".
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

public class WeekTemplateTableBackup implements TableBackup
{
    /**
     * Built with a null argument; only findWeekTemplateMaxId is called on it, with the database
     * handed to preInsertOnImport.
     */
    private TrainingProgramTemplateDao trainingProgramTemplateDao;
    private Integer oldId;

    public WeekTemplateTableBackup()
    {
        trainingProgramTemplateDao = new TrainingProgramTemplateDao( null );
    }

    @Override
    public String getTableName()
    {
        return "week_template";
    }

    @Override
    public List<TableColumn> getColumns()
    {
        List<TableColumn> columns = new ArrayList<TableColumn>();

        columns.add( new TableColumn( "_id", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "name", TableColumnType.TEXT ) );
        columns.add( new TableColumn( "number", TableColumnType.INTEGER ) );
        columns.add( new TableColumn( "fk_tpt_id", TableColumnType.INTEGER ) );

        return columns;
    }

    @Override
    public boolean shouldWriteOnBackup( StringBuffer rowBuffer )
    {
        List<String> values = BackupImportUtils.convertIntoList( rowBuffer
                .toString(), "<!>" );
        // Index 3 is fk_tpt_id, the fourth listed column. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        Integer fkTrainingProgramTemplateId = Integer.valueOf( values.get( 3 ) );

        // only write out those week templates belonging to a user defined
        // training program template
        if ( fkTrainingProgramTemplateId >= Constants.USER_CREATED_TEMPLATE_ID_RANGE_START )
        {
            return true;
        }
        return false;
    }

    @Override
    public void preInsertOnImport( BackupContext context, SQLiteDatabase db )
    {
        ContentValues contentValues = context.getInsertContentValues();
        Integer trainingProgramTemplateId = ( Integer ) contentValues
                .get( "fk_tpt_id" );
        // Template rows must be imported before week templates so this key exists. For example, a
        // parent saved as 5 and re-inserted as 120 makes this 120.
        Long newTrainingProgramTemplateId = ( Long ) context
                .get( "training_program_template"
                        + "-" + trainingProgramTemplateId );
        contentValues.put( "fk_tpt_id", newTrainingProgramTemplateId );

        oldId = ( Integer ) contentValues.get( "_id" );

        // Same range rule as for templates: below the week-template range start the row takes that
        // start id. Otherwise _id is dropped and SQLite normally assigns one above the current
        // maximum.
        Integer maxWeekTemplateId = trainingProgramTemplateDao
                .findWeekTemplateMaxId( db );

        if ( maxWeekTemplateId < Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START )
        {
            // week template id start from Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START
            contentValues.put( "_id",
                    Constants.USER_CREATED_WEEK_TEMPLATE_ID_RANGE_START );
        }

        else
        {
            contentValues.remove( "_id" );
        }
    }

    @Override
    public void postInsertOnImport( BackupContext context )
    {
        context.set( getTableName() + "-" + oldId, context.getRowId() );
    }

    @Override
    public boolean shouldInsertOnImport( BackupContext context )
    {
        // always import week templates
        return true;
    }

}
