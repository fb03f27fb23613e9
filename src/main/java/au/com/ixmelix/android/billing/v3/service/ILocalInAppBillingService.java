/*
 * Declares local storage operations for billing data: listing products, and inserting,
 * conditionally inserting, updating and listing purchases, with both inserts returning an Integer.
 */
package au.com.ixmelix.android.billing.v3.service;

import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.billing.v3.domain.IPurchase;

import java.util.List;

public interface ILocalInAppBillingService {

    List<IProduct> findAllProducts();

    Integer insertPurchase(IPurchase purchase);
    Integer insertPurchaseIfNotFound(IPurchase purchase);
    void updatePurchase(IPurchase purchase);

    List<IPurchase> findAllPurchases();
}
