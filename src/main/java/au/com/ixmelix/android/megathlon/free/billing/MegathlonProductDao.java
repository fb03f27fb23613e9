/*
 * Reads and writes Megathlon products in the productv3 table, extending the shared ProductDao with
 * a category and reference lookup, insert, partial update and a max-id query. Every method takes a
 * database handle from the caller and does no transaction handling itself. The two populateProduct
 * overloads convert between MegathlonProduct and table columns, storing category and sub-category
 * as enum names so that findProductByCategoryAndReferenceId and the cursor reader can match and
 * parse them.
 */
package au.com.ixmelix.android.megathlon.free.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.billing.v3.dao.ProductDao;

public class MegathlonProductDao extends ProductDao {

    private final String TAG = "MegathlonProductDao";

    @Override
    protected String getTableName() {
        return "productv3";
    }

    /**
     * Find product by Category and ReferenceId
     */
    public MegathlonProduct findProductByCategoryAndReferenceId(MegathlonProduct.Category category,
            Integer referenceId, SQLiteDatabase database) {

        Log.d(getClass().getSimpleName(),
                String.format("Finding Product by [category=%s, referenceId=%s]", category,
                        referenceId));

        MegathlonProduct product = null;

        // category.toString() on this enum returns the constant name, matching the name() stored
        // on insert; referenceId must be non-null.
        String sql = "select * from " + getTableName() + " where category=? and reference_id=?";
        Cursor cursor = database.rawQuery(sql,
                new String[] { category.toString(), referenceId.toString() });

        // Only the first matching row is used; with no match the method returns null.
        if (cursor.moveToFirst()) {
            product = populateProduct(cursor);
        }
        cursor.close();

        return product;
    }

    /**
     * Insert product into the Product Table.
     */
    public Integer insertProduct(MegathlonProduct product, SQLiteDatabase writableDatabase) {

        ContentValues values = populateProduct(product);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that long
        // is narrowed to an int on return.
        Long id = writableDatabase.insert(getTableName(), null, values);

        Log.d(TAG,
                String.format(
                        "Inserting ProductV3 [_id=%s, sku=%s, name=%s, description=%s, reference_id=%s, category=%s, sub_category=%s]",
                        id, values.get("sku"), values.get("name"), values.get("description"), values.get("reference_id"),
                        values.get("category"), values.get("sub_category")));

        return id.intValue();
    }

    /**
     * Update only name and description of a product
     */
    public void updateProduct(MegathlonProduct product, SQLiteDatabase writableDatabase) {

        // updateProduct only name and description
        ContentValues values = new ContentValues();

        // A blank name or description is left out so the stored value stays; if both are blank the
        // ContentValues is empty and SQLiteDatabase.update rejects it.
        if (StringUtils.isNotBlank(product.getName())) {
            values.put("name", product.getName());
        }
        if (StringUtils.isNotBlank(product.getDescription())) {
            values.put("description", product.getDescription());
        }
        // The product id must be set; it selects the row to change.
        writableDatabase.update(getTableName(), values, "_id=?",
                new String[] { product.getId().toString() });

        Log.d(TAG, String.format("Updating ProductV3 [_id=%s, name=%s, description=%s]",
                product.getId(), product.getName(), product.getDescription()));
    }

    /**
     * Find product max id.
     */
    public Integer findProductMaxId(SQLiteDatabase readableDatabase) {
        String sql = "select MAX(_id) as max_id from " + getTableName();

        Cursor cursor = readableDatabase.rawQuery(sql, null);

        // Stays 0 only if the query returns no row.
        Integer maxId = 0;
        if (cursor.moveToFirst()) {
            maxId = cursor.getInt(cursor.getColumnIndex("max_id"));
        }
        cursor.close();

        return maxId;
    }

    private ContentValues populateProduct(MegathlonProduct product) {

        ContentValues values = new ContentValues();

        // _id is written only when set; otherwise the insert omits the column.
        if (product.getId() != null) {
            values.put("_id", product.getId());
        }
        values.put("name", product.getName());
        values.put("sku", product.getSku());
        values.put("description", product.getDescription());
        values.put("reference_id", product.getReferenceId());
        // Category and sub-category are stored by name and must be non-null.
        values.put("category", product.getCategory().name());
        values.put("sub_category", product.getSubCategory().name());

        return values;
    }

    @Override
    protected MegathlonProduct populateProduct(Cursor cursor) {
        MegathlonProduct product = new MegathlonProduct();

        product.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        product.setSku(cursor.getString(cursor.getColumnIndex("sku")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        product.setReferenceId(cursor.getInt(cursor.getColumnIndex("reference_id")));
        // valueOf needs the stored text to match a constant name exactly, or it throws
        // IllegalArgumentException.
        product.setCategory(MegathlonProduct.Category.valueOf(cursor.getString(cursor
                .getColumnIndex("category"))));
        product.setSubCategory(MegathlonProduct.SubCategory.valueOf(cursor.getString(cursor
                .getColumnIndex("sub_category"))));

        return product;
    }

}
