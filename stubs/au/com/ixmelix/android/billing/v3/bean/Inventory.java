// Stand-in for the Google Play billing client (not rebuilt here): the items the device owns.
package au.com.ixmelix.android.billing.v3.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases a query of the billing service found.
 */
public class Inventory {

    private final List<Purchase> purchases;

    public Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
