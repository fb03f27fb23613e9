/*
 * Describes the purchasev3 table to the backup process. Only purchases whose product id is in the
 * user-created range are written to the backup. On import, fk_product_id is remapped through the
 * "productv3-" entry that ProductTableBackup records after inserting each product, so products
 * must be imported first. The backed-up _id is removed and no mapping is recorded afterward.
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

/**
 * Backup and import the purchases of user-created records in the ProductV3 collection
 */
public final class PurchaseTableBackup implements TableBackup {

    public String getTableName() {
        return "purchasev3";
    }

    public List<TableColumn> getColumns() {
        List<TableColumn> cols = new ArrayList<TableColumn>();
        cols.add(new TableColumn("_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("item_type", TableColumnType.TEXT));
        cols.add(new TableColumn("sku", TableColumnType.TEXT));
        cols.add(new TableColumn("state", TableColumnType.INTEGER));
        cols.add(new TableColumn("fk_product_id", TableColumnType.INTEGER));
        cols.add(new TableColumn("developer_payload", TableColumnType.TEXT));

        return cols;
    }

    /**
     * The detail holds the row's values split on "<!>"; index 4 is fk_product_id, the fifth entry
     * in getColumns.
     */
    public boolean shouldWriteOnBackup(StringBuffer detail) {
        List<String> details = BackupImportUtils.convertIntoList(detail.toString(), "<!>");

        Integer fkProductId = Integer.valueOf(details.get(4));

        // A purchase whose product id is below USER_CREATED_PRODUCTV3_ID_RANGE_START is left out
        // of the backup.
        return fkProductId.intValue() >= Constants.USER_CREATED_PRODUCTV3_ID_RANGE_START.intValue();
    }

    public boolean shouldInsertOnImport(BackupContext backupContext) {
        return true;
    }

    public void preInsertOnImport(BackupContext backupContext, SQLiteDatabase db) {

        ContentValues insertContentValues = backupContext.getInsertContentValues();

        // update product reference to point to the new ID
        Integer fkProductOldId = (Integer) insertContentValues.get("fk_product_id");

        // If product 1000 was re-inserted as row 1003, "productv3-1000" gives 1003 for
        // fk_product_id.
        Long fkProductNewId = (Long) backupContext.get("productv3-" + fkProductOldId);

        insertContentValues.put("fk_product_id", fkProductNewId);

        // remove this as we must generate a new id
        insertContentValues.remove("_id");
    }

    /**
     * Purchase ids are not recorded, so no other table can remap a reference to them.
     */
    public void postInsertOnImport(BackupContext backupContext) {}

}
