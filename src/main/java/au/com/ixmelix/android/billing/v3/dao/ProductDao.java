/*
 * Reads rows of the product table from a caller-supplied SQLite database and turns each row into a
 * Product through one shared populator. Each finder opens a cursor, walks all rows or reads the
 * first one, closes the cursor and returns; the caller owns the database and its opening and
 * closing. Subclasses can change the queried table by overriding getTableName, which all three
 * finders use.
 */
package au.com.ixmelix.android.billing.v3.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDao {

	// --------------------------------------------------------------------------------------------
	// HELPERS
	// --------------------------------------------------------------------------------------------

	protected String getTableName() {
		return "product";
	}
	
	// --------------------------------------------------------------------------------------------
	// EXECUTING STATEMENTS
	// --------------------------------------------------------------------------------------------

	public List<IProduct> findAllProducts(SQLiteDatabase db) {
		
		Log.d(this.getClass().getSimpleName(), String.format("Finding all Products"));
		
		List<IProduct> products = new ArrayList<IProduct>();
		
		// Rows come back sorted by name in descending order, for example Zeta before Alpha; an
		// empty table gives an empty list, not null.
		Cursor cursor = db.rawQuery("select * from " + getTableName() + " order by name desc", null);
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				IProduct product = populateProduct(cursor);
				products.add(product);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return products;
	}

	public IProduct findProductById(Integer id, SQLiteDatabase db) {

		Log.d(this.getClass().getSimpleName(), String.format("Finding Product by Id=%s", id));
		
		IProduct product = null;

		String selectStatement = "select * from " + getTableName() + " where _id=?";
		// A null id throws NullPointerException here before any query runs; no matching row leaves
		// the result null.
		Cursor cursor = db.rawQuery(selectStatement, new String[] { id.toString() });

		if (cursor.moveToFirst()) {
			product = populateProduct(cursor);
		}
		
		cursor.close();
		return product;
	}

	public IProduct findProductBySku(String sku, SQLiteDatabase db) {
		
		Log.d(this.getClass().getSimpleName(), String.format("Finding Product by sku=%s", sku));
		
		IProduct product = null;
		
		String selectStatement = "select * from " + getTableName() + " where sku=?";
		Cursor cursor = db.rawQuery(selectStatement, new String[] { sku });
		
		// Only the first matching row is used, so if several rows share a sku the one returned
		// depends on the order the database yields them.
		if (cursor.moveToFirst()) {
			product = populateProduct(cursor);
		}
		
		cursor.close();
		return product;
	}
	
	// --------------------------------------------------------------------------------------------
	// POPULATORS
	// --------------------------------------------------------------------------------------------

	protected IProduct populateProduct(Cursor cursor) {
		
		// Columns are looked up by name, so the query must select _id, sku, name, description and
		// reference_id.
		IProduct product = new Product();
		
		product.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		product.setSku(cursor.getString(cursor.getColumnIndex("sku")));
		product.setName(cursor.getString(cursor.getColumnIndex("name")));
		product.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		product.setReferenceId(cursor.getInt(cursor.getColumnIndex("reference_id")));
		
		return product;
	}

}
