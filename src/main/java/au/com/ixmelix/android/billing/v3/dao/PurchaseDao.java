/*
 * Reads and writes rows of the purchase table in a caller-supplied SQLite database, mapping
 * between rows and Purchase objects. Finders run a query, convert rows through populatePurchase
 * and close the cursor before returning; inserts and updates go the other way through
 * populatePurchaseContentValues, which decides which columns are written. The caller owns the
 * database and any transaction around these calls.
 */
package au.com.ixmelix.android.billing.v3.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.billing.v3.domain.Purchase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseDao {

	// --------------------------------------------------------------------------------------------
	// FIELDS
	// --------------------------------------------------------------------------------------------
	
	private static final String TAG = PurchaseDao.class.getSimpleName();

	// --------------------------------------------------------------------------------------------
	// HELPERS
	// --------------------------------------------------------------------------------------------

	protected String getTableName() {
		return "purchase";
	}
	
	
	// --------------------------------------------------------------------------------------------
	// EXECUTING STATEMENTS
	// --------------------------------------------------------------------------------------------

	public List<IPurchase> findAllPurchases(SQLiteDatabase db) {

		Log.d(this.getClass().getSimpleName(), String.format("Finding all Purchases"));
		
		List<IPurchase> purchases = new ArrayList<IPurchase>();

		// Purchases are sorted by product id, highest first; an empty table yields an empty list
		// rather than null.
		Cursor cursor = db.rawQuery("select * from " + getTableName() + " order by fk_product_id desc", null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				IPurchase purchase = populatePurchase(cursor);
				purchases.add(purchase);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return purchases;
	}

	public IPurchase findPurchaseById(Integer id, SQLiteDatabase db) {

		Log.d(this.getClass().getSimpleName(), String.format("Finding Purchase by Id=%s", id));
		
		IPurchase purchase = null;

		String selectStatement = "select * from " + getTableName() + " where _id=?";
		Cursor cursor = db.rawQuery(selectStatement, new String[] { id.toString() });

		if (cursor.moveToFirst()) {
			purchase = populatePurchase(cursor);
		}

		cursor.close();
		return purchase;
	}

	public IPurchase findPurchaseByProductId(Integer productId, SQLiteDatabase db) {

		Log.d(this.getClass().getSimpleName(), String.format("Finding Purchase by productId=%s", productId));
		
		IPurchase purchase = null;

		// Only the first row is read, so when one product has several purchases the others are
		// ignored; no match gives null, and a null productId throws NullPointerException.
		String selectStatement = "select * from " + getTableName() + " where fk_product_id=?";
		Cursor cursor = db.rawQuery(selectStatement, new String[] { productId.toString() });
		
		if (cursor.moveToFirst()) {
			purchase = populatePurchase(cursor);
		}
		
		cursor.close();
		return purchase;
	}

	public Integer insertPurchase(IPurchase purchase, SQLiteDatabase db) {
		
		ContentValues purchaseValues = populatePurchaseContentValues(purchase); 
		
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a failure
		// comes back as -1 from intValue rather than as an exception.
		Long id = db.insert(getTableName(), null, purchaseValues);
		
		Log.d(this.getClass().getSimpleName(), String.format(
				"Inserting Purchase [item_type=%s, sku=%s, state=%s, fk_product_id=%s, developer_payload=%s]", 
				purchaseValues.get("item_type"), 
				purchaseValues.get("sku"), 
				purchaseValues.get("state"),
				purchaseValues.get("fk_product_id"),
				purchaseValues.get("developer_payload")));
		
		return id.intValue();
	}
	

	public int updatePurchase(IPurchase purchase, SQLiteDatabase db) {
		
		ContentValues purchaseValues = populatePurchaseContentValues(purchase);
		
		// The id selects the row; a null id throws NullPointerException before the update runs.
		String[] whereArgs = new String[] { purchase.getId().toString() };
		
		// Columns absent from the values, such as a blank payload, keep their stored values, so an
		// update cannot clear them.
		int rows = db.update("purchase", purchaseValues, "_id=? ", whereArgs);
		
		Log.d(this.getClass().getSimpleName(), String.format(
				"Updating Purchase [id=%s, item_type=%s, sku=%s, state=%s, fk_product_id=%s, developer_payload=%s, product_type=%s]", 
				purchaseValues.get("id"),
				StringUtils.getEmptyIfNull(purchaseValues.getAsString("item_type")), 
				purchaseValues.get("sku"), 
				purchaseValues.get("state"),
				purchaseValues.get("fk_product_id"),
				StringUtils.getEmptyIfNull(purchaseValues.getAsString("developer_payload")),
				StringUtils.getEmptyIfNull(purchaseValues.getAsString("product_type"))));

		
		
		// Zero rows means no purchase has this id; the count is returned either way and the caller
		// decides what to do.
		if(rows == 0) {
			Log.d(TAG, "No rows had been updated.");
		}
		
		return rows;
	}

	// --------------------------------------------------------------------------------------------
	// POPULATORS
	// --------------------------------------------------------------------------------------------
	
	protected ContentValues populatePurchaseContentValues(IPurchase purchase) {
		
		ContentValues purchaseValues = new ContentValues();
		purchaseValues.put("item_type", purchase.getItemType());
		purchaseValues.put("sku", purchase.getSku());
		purchaseValues.put("state", purchase.getState());
		purchaseValues.put("fk_product_id", purchase.getProductId());
		
		// The payload is only written when it has non-blank text, so a null or whitespace payload
		// leaves the column out of the values entirely.
		if(StringUtils.isNotBlank(purchase.getDeveloperPayload())) {
			purchaseValues.put("developer_payload", purchase.getDeveloperPayload());
		}
		
		// The created column is only written when the purchase has a date; a null date leaves it
		// out of the values.
		if(purchase.getCreated() != null) {
			purchaseValues.put("created", Long.valueOf(new Date().getTime()));
		}
		
		return purchaseValues;
	}
	

	protected IPurchase populatePurchase(Cursor cursor) {
		
		IPurchase purchase = new Purchase();
		
		purchase.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		purchase.setItemType(cursor.getString(cursor.getColumnIndex("item_type")));
		purchase.setSku(cursor.getString(cursor.getColumnIndex("sku")));
		purchase.setState(cursor.getInt(cursor.getColumnIndex("state")));
		purchase.setProductId(cursor.getInt(cursor.getColumnIndex("fk_product_id")));
		purchase.setDeveloperPayload(cursor.getString(cursor.getColumnIndex("developer_payload")));
		
		// getColumnIndex returns -1 for a missing column, so created is optional: a table without
		// it still reads and leaves the date unset, while the other columns above are read without
		// this check.
		int createdColumnIndex = cursor.getColumnIndex("created");
		
		if(createdColumnIndex != -1) {
			purchase.setCreated(new Date(cursor.getLong(createdColumnIndex)));
		}
		
		return purchase;
	}

}
