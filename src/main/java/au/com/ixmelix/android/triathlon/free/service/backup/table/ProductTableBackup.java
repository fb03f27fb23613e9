package au.com.ixmelix.android.triathlon.free.service.backup.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.megathlon.free.billing.MegathlonProductDao;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupImportUtils;
import au.com.ixmelix.android.triathlon.free.service.backup.table.TableColumn.TableColumnType;

import java.util.ArrayList;
import java.util.List;

/**
 * Backup and import the user-created records in the ProductV3
 * collection
 */
public final class ProductTableBackup implements TableBackup {

    private Integer oldId;

    /**
     * Used only to read the current highest product id during import.
     */
    private MegathlonProductDao productDao = new MegathlonProductDao();

    public String getTableName() {
        return "productv3";
    }

    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("sku", TableColumnType.TEXT));
        cols.add(new TableColumn("name", TableColumnType.TEXT));
        cols.add(new TableColumn("description", TableColumnType.TEXT));
        cols.add(new TableColumn("reference_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("category", TableColumnType.TEXT));
        cols.add(new TableColumn("sub_category", TableColumnType.TEXT));

        return cols;
    }

    /**
     * Index 0 of the "<!>"-separated row is _id. Only ids at or above the user range start are
     * written, so the built-in products are skipped.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        List<String> details = BackupImportUtils.convertIntoList(detail.toString(), "<!>");

        Integer id = Integer.valueOf(details.get(0));

        return id.intValue() >= Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START.intValue();
    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

    /**
     * The training program template rows must be imported first so that reference_id can be
     * remapped to their new ids.
     */
    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {

        ContentValues insertContentValues = backupContext.getInsertContentValues();

        // update reference id to point to the new training program template ID
        Integer trainingProgramTemplateOldId = (Integer) insertContentValues.get("reference_id");

        Long trainingProgramTemplateNewId = (Long) backupContext.get("training_program_template-"
                + trainingProgramTemplateOldId);

        insertContentValues.put("reference_id", trainingProgramTemplateNewId);

        // pull id
        oldId = (Integer) insertContentValues.get("_id");

        // the user-created Products have IDs starting from a high range
        // if the highest ID in the table is below the start of this range
        // then we replace the ID with this id so these entries aren't mixed among the
        // prebuilt ones
        Integer productMaxId = productDao.findProductMaxId(db);
        // Only the first insert into a table still below the range gets the fixed start id. After
        // that the max id is at or above it, so later rows get an id the database generates above
        // the current max.
        if (productMaxId < Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START) {
            insertContentValues.put("_id", Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START);
        } else {
            // remove this as we must generate a new id
            insertContentValues.remove("_id");
        }

    }

    /**
     * Sets "productv3-<old id>", which PurchaseTableBackup reads to remap fk_product_id.
     */
    public void postInsertOnImport(BackupContext backupContext) {
        backupContext.set(this.getTableName() + "-" + oldId, backupContext.getRowId());
    }

}
