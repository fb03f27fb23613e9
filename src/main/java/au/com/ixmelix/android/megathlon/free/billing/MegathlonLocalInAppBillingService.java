/*
 * Extends the shared local billing service with product, purchase and tool lookups backed by
 * SQLite. The constructor fills the inherited DAO template, product DAO and purchase DAO with
 * Megathlon versions. Most lookups run their DAO call inside DaoTemplate.executeReadOnly, which
 * supplies the database. findProducts loads all products and purchases in one read, then decides
 * each product's purchase status through hasBeenPurchased, which counts qualifying buys with
 * numberOfProductsBought.
 */
package au.com.ixmelix.android.megathlon.free.billing;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.billing.v3.domain.BillingStatus;
import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.billing.v3.service.LocalInAppBillingService;
import au.com.ixmelix.android.dao.DaoCallback;
import au.com.ixmelix.android.dao.DaoTemplate;
import au.com.ixmelix.android.triathlon.free.dao.ToolDao;
import au.com.ixmelix.android.triathlon.free.domain.Tool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MegathlonLocalInAppBillingService extends LocalInAppBillingService {

    private static final String TAG = MegathlonLocalInAppBillingService.class.getSimpleName();

    private ToolDao toolDao;

    /**
     * Assigns the inherited daoTemplate, productDao and purchaseDao; the casts to
     * MegathlonProductDao elsewhere in this class rely on productDao being set here.
     */
    public MegathlonLocalInAppBillingService(SQLiteOpenHelper databaseManager) {

        daoTemplate = new DaoTemplate(databaseManager);
        productDao = new MegathlonProductDao();
        purchaseDao = new MegathlonPurchaseDao();
        toolDao = new ToolDao();
    }

    public MegathlonProduct findProductBySku(final String sku) {

        return (MegathlonProduct) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase database) {
                return productDao.findProductBySku(sku, database);
            }
        });
    }

    public MegathlonProduct findProductByCategoryAndReferenceId(
            final MegathlonProduct.Category category, final Integer referenceId) {

        return (MegathlonProduct) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase database) {
                return ((MegathlonProductDao) productDao).findProductByCategoryAndReferenceId(
                        category, referenceId, database);
            }
        });
    }

    /**
     * In case there is already a database connection, can use this method.
     */
    public MegathlonProduct findProductByCategoryAndReferenceId(
            MegathlonProduct.Category category, Integer referenceId, SQLiteDatabase database) {

        // Uses the caller's open database directly, without DaoTemplate, so the caller owns
        // opening and closing it.
        return ((MegathlonProductDao) productDao).findProductByCategoryAndReferenceId(category,
                referenceId, database);
    }

    /**
     * Find products by product category and purchase status
     * 
     * @param category
     *            - Product category
     * @param purchased
     *            - Purchase status
     * @return a list of products
     */
    public List<MegathlonProduct> findProducts(final MegathlonProduct.Category category, final Boolean purchased) {

        Log.d(TAG,
                String.format("Finding products by [category=%s, purchased=%s]", category,
                        purchased));

        // Filled from inside the callback; the callback's own return value is ignored, so this
        // list is the only output.
        final List<MegathlonProduct> result = new ArrayList<MegathlonProduct>();

        daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase database) {

                database.rawQuery("select * from week_day ", null).close();

                List<IProduct> products = productDao.findAllProducts(database);
                List<IPurchase> purchases = purchaseDao.findAllPurchases(database);

                for (int i = 0; i < products.size(); i++) {
                    MegathlonProduct product = (MegathlonProduct) products.get(i);
                    boolean hasBeenPurchased = hasBeenPurchased(product, purchases);

                    // Categories are compared by enum name, and purchased is unboxed here, so both
                    // arguments must be non-null.
                    if (product.getCategory().name().equals(category.name())
                            && hasBeenPurchased == purchased) {
                        result.add(product);
                    }
                }

                return products;
            }
        });

        for (MegathlonProduct product : result) {
            Log.d(TAG, product.toString());
        }

        return result;
    }

    /**
     * A product counts as purchased if any purchase with its sku has PURCHASED state, or if its
     * sku is race_checklist and at least 2 buys are counted, or if it is
     * training_fatigue_calculator and at least 3 are. The sku checks sit inside the loop, so with
     * no purchases the result is false. For example, 3 counted buys mark both of those skus as
     * purchased.
     */
    private boolean hasBeenPurchased(MegathlonProduct product, List<IPurchase> purchases) {
        boolean hasBeenPurchased = false;

        // Counts over the widest date range DateUtils provides, so the date test rarely excludes
        // anything here.
        int numberOfProductsBought = numberOfProductsBought(purchases, DateUtils.startOfTime(),
                DateUtils.endOfTime());

        for (IPurchase billingPurchased : purchases) {
            if (billingPurchased.getSku().equals(product.getSku())
                    && billingPurchased.getState() == BillingStatus.PURCHASED.getStatus()) {
                hasBeenPurchased = true;
            } else if (product.getSku().equals("race_checklist") && numberOfProductsBought >= 2) {
                hasBeenPurchased = true;
            } else if (product.getSku().equals("training_fatigue_calculator")
                    && numberOfProductsBought >= 3) {
                hasBeenPurchased = true;
            }
        }

        return hasBeenPurchased;
    }

    /**
     * Counts purchases whose item type is neither gift nor user, whose state is not CANCELED, and
     * whose created date is strictly after from and strictly before to, so a purchase created
     * exactly at either bound is excluded. Item type and created date must be non-null. Example:
     * three PURCHASED items and one gift give 3.
     */
    public int numberOfProductsBought(List<IPurchase> purchases, Date from, Date to) {
        int numberOfBuys = 0;

        for (IPurchase purchase : purchases) {
            if (!purchase.getItemType().equals("gift") && !purchase.getItemType().equals("user")
                    && purchase.getState() != BillingStatus.CANCELED.getStatus()
                    && purchase.getCreated().after(from) && purchase.getCreated().before(to)) {
                numberOfBuys++;
            }
        }

        return numberOfBuys;
    }

    public List<Tool> findAllTools() {

        // The result is cast without a check, so the DAO must return a List of Tool.
        return (List<Tool>) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase database) {
                return toolDao.findAllTools(database);
            }
        });
    }

    public Tool findToolById(final String toolId) {

        return (Tool) daoTemplate.executeReadOnly(new DaoCallback() {
            @Override
            public Object execute(SQLiteDatabase database) {
                return toolDao.findToolById(database, toolId);
            }
        });

    }
}
