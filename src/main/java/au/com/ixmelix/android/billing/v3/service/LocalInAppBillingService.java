/*
 * Stores and reads in-app billing products and purchases in a local SQLite database by wrapping
 * each operation in a DaoCallback that daoTemplate runs with an SQLiteDatabase, which the callback
 * hands to productDao and purchaseDao. Reads go through executeReadOnly and writes through
 * executeWrite. The three write methods share a first step: a purchase with no product id takes
 * the id of the product whose SKU matches, and if no product matches, nothing is written. Callers
 * must use the SQLiteOpenHelper constructor, or assign the three protected fields, before calling
 * any method.
 */
package au.com.ixmelix.android.billing.v3.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.ixmelix.android.billing.v3.dao.ProductDao;
import au.com.ixmelix.android.billing.v3.dao.PurchaseDao;
import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.dao.DaoCallback;
import au.com.ixmelix.android.dao.DaoTemplate;

import java.util.Date;
import java.util.List;

public class LocalInAppBillingService implements ILocalInAppBillingService {
    private static final String TAG = LocalInAppBillingService.class.getSimpleName();

    protected DaoTemplate daoTemplate;
    protected ProductDao productDao;
    protected PurchaseDao purchaseDao;

    /**
     * Leaves daoTemplate, productDao and purchaseDao null; every method dereferences daoTemplate,
     * so they must be assigned before use.
     */
    public LocalInAppBillingService() {
    }

    public LocalInAppBillingService(SQLiteOpenHelper databaseManager) {
        daoTemplate = new DaoTemplate(databaseManager);
        productDao = new ProductDao();
        purchaseDao = new PurchaseDao();
    }

    @Override
    public List<IProduct> findAllProducts() {
        // Loads all products, then looks up at most one purchase per product by its id within the
        // same callback and database handle; products with no stored purchase are returned with
        // nothing added.
        List<IProduct> products = (List<IProduct>) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase db) {
                List<IProduct> products = productDao.findAllProducts(db);
                for (IProduct product : products) {
                    IPurchase purchase = purchaseDao.findPurchaseByProductId(product.getId(), db);
                    if (purchase != null) {
                        product.addPurchase(purchase);
                    }
                }

                return products;
            }
        });

        return products;
    }


    /**
     * Resolves the product id from the SKU when it is missing, which sets it on the caller's
     * purchase object, then inserts.
     */
    @Override
    public Integer insertPurchase(final IPurchase purchase) {
        return (Integer) daoTemplate.executeWrite(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase db) {
                if (purchase.getProductId() == null) {
                    IProduct product = productDao.findProductBySku(purchase.getSku(), db);
                    if (product == null) {
                        Log.d(TAG, String.format("Product with [sku=%s] has not been found. Can not insert purchase for this product.", purchase.getSku()));
                        // Returns null and inserts nothing when no product has the purchase's SKU.
                        return null;
                    }
                    purchase.setProductId(product.getId());
                }
                return purchaseDao.insertPurchase(purchase, db);
            }
        });

    }

    /**
     * Inserts only when the product has no stored purchase, or when the new purchase was created
     * strictly later than the stored one; every other case returns null.
     */
    @Override
    public Integer insertPurchaseIfNotFound(final IPurchase purchase) {
        return (Integer) daoTemplate.executeWrite(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase db) {
                Integer purchaseId = null;
                if (purchase.getProductId() == null) {
                    IProduct product = productDao.findProductBySku(purchase.getSku(), db);
                    if (product == null) {
                        Log.d(TAG, String.format("Product with [sku=%s] has not been found. Can not insert purchase for this product.", purchase.getSku()));
                        return purchaseId;
                    }
                    purchase.setProductId(product.getId());
                }

                // Looks up by the resolved product id, so the SKU resolution above must run first.
                IPurchase existingPurchase = purchaseDao.findPurchaseByProductId(purchase.getProductId(), db);

                if (existingPurchase == null) {
                    Log.d(TAG, String.format("No existing purchase has been found for [sku=%s]. Inserting purchase...", purchase.getSku()));
                    purchaseId = purchaseDao.insertPurchase(purchase, db);
                } else {
                    Date existingPurchaseCreated = existingPurchase.getCreated();
                    Date newPurchaseCreated = purchase.getCreated();

                    // Both dates must be set: with the stored purchase at 100 ms and the new one
                    // at 105 ms, compareTo is positive and the new purchase is written; equal
                    // times, an earlier new time or either date null leave the store unchanged and
                    // return null.
                    if (existingPurchaseCreated != null && newPurchaseCreated != null && newPurchaseCreated.compareTo(existingPurchaseCreated) > 0) {
                        Log.d(TAG, String.format("Old existing purchase found [sku=%s]. Updating purchase...", purchase.getSku()));
                        // The newer purchase is written through insertPurchase, the same call used
                        // for a first purchase.
                        purchaseId = purchaseDao.insertPurchase(purchase, db);
                    }
                }
                return purchaseId;
            }
        });
    }

    @Override
    public List<IPurchase> findAllPurchases() {
        // Returns purchaseDao's list as is; unlike findAllProducts, no product data is joined in.
        return (List<IPurchase>) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase db) {
                return purchaseDao.findAllPurchases(db);
            }
        });
    }

    /**
     * Resolves the product id as the insert methods do, then updates; nothing is returned, so a
     * missing product or zero updated rows shows only in the debug log.
     */
    @Override
    public void updatePurchase(final IPurchase purchase) {
        daoTemplate.executeWrite(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase db) {
                if (purchase.getProductId() == null) {
                    IProduct product = productDao.findProductBySku(purchase.getSku(), db);
                    if (product == null) {
                        Log.d(TAG, String.format("Product with [sku=%s] has not been found. Can not insert purchase for this product.", purchase.getSku()));
                        return null;
                    }
                    purchase.setProductId(product.getId());
                }
                int updateCount = purchaseDao.updatePurchase(purchase, db);
                if (updateCount > 0) {
                    // Requires a non-null purchase id whenever a row is updated, because
                    // getId().toString() is called here.
                    Log.d(TAG, String.format("Purchase has been updated. PurchaseId:%s SKU:%s", purchase.getId().toString(), purchase.getSku()));
                }

                return null;
            }
        });
    }
}
