/*
 * Copies eligible rows from the billing_order table into the purchase store through the purchase
 * DAO, guarded by a MIGRATED flag in private shared preferences. The constructor builds the
 * database manager and both DAOs. migrate() then reads every order inside one write transaction,
 * looks up each eligible order's product by SKU, and inserts a purchase only when none exists for
 * that product. The flag is set only after the transaction is marked successful, so a failed run
 * is rolled back and tried again on the next call.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.billing.v3.domain.Purchase;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProductDao;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonPurchaseDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

import java.util.Date;

/**
 * This service class migrates SQLite records from v2 billing 
 * to the new billing schema.
 */
public class BillingV3MigrationService {
	
	private static final String TAG = "BillingV3MigrationServ";
	
	private final SharedPreferences sharedPreferences;
	private MegathlonPurchaseDao purchaseDao;
	private MegathlonProductDao productDao;
	private DatabaseManager databaseManager;
	
	public BillingV3MigrationService(Activity activity) {
		this.databaseManager = new DatabaseManager(activity);
		this.purchaseDao = new MegathlonPurchaseDao();
		this.productDao = new MegathlonProductDao();
		// Same preferences file name that ChecklistOfferingService opens; the MIGRATED key is read
		// and written here.
		this.sharedPreferences = activity.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}
	
	public void migrate() {
		// A missing key reads as false, so the first call, or any call after a run that threw,
		// performs the migration.
		Boolean migrated = this.sharedPreferences.getBoolean("MIGRATED", Boolean.FALSE);
		if (!migrated) {
			SQLiteDatabase db = databaseManager.getWritableDatabase();
			// Every insert shares this transaction; if anything throws before
			// setTransactionSuccessful, endTransaction rolls the inserts back and the flag stays
			// unset.
			db.beginTransaction();
			try {
				String sql = "select * from billing_order o ";
				Cursor c = db.rawQuery(sql, null);
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						String id = c.getString(c.getColumnIndex("_id"));
						int stateIndex = c.getInt(c.getColumnIndex("state"));
						String productId = c.getString(c.getColumnIndex("product_id"));
						Log.d(TAG, String.format("Order found in v2 [id=%s, stateIndex=%s, productId=%s]", 
								id, stateIndex, productId));
						// Only rows with state 0 and an id not beginning with "gift" are copied;
						// for example id "gift1" with state 0 is skipped, as is any id whose state
						// is 1.
						if (!id.startsWith("gift") && stateIndex == 0) {
							Purchase purchase = new Purchase();
							purchase.setItemType("inapp");
							purchase.setSku(productId);
							purchase.setState(0);
							purchase.setCreated(new Date());
							
							// The new purchase is tied to the product's row id, found by SKU on
							// the same database handle.
							IProduct product = this.productDao.findProductBySku(productId, db);
							purchase.setProductId(product.getId());
							IPurchase existingPurchase = this.purchaseDao.findPurchaseByProductId(product.getId(), db);
							// Inserting only when no purchase exists for that product id avoids a
							// second purchase row for a product that already has one.
							if (existingPurchase == null) {
								Log.d(TAG, String.format("No existing purchase has been found for [sku=%s]. Inserting purchasev3...", 
										purchase.getSku()));
								this.purchaseDao.insertPurchase(purchase, db);
							}
						}
						c.moveToNext();
					}
				}
				c.close();
				db.setTransactionSuccessful();
				// Reached only when the whole loop ran without throwing; apply() queues the
				// preference write without waiting for it.
				this.sharedPreferences.edit().putBoolean("MIGRATED", Boolean.TRUE).apply();
			} finally {
				db.endTransaction();
				// The handle is closed after each call, so any later call gets the database again
				// from the manager.
				db.close();
				Log.i(TAG, "Migration successfully finished.");
			}
		}
	}
}
