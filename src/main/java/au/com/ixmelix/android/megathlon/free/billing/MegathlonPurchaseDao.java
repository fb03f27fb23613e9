/*
 * Points the shared PurchaseDao at the purchasev3 table; all behaviour is inherited.
 */
package au.com.ixmelix.android.megathlon.free.billing;

import au.com.ixmelix.android.billing.v3.dao.PurchaseDao;

public class MegathlonPurchaseDao extends PurchaseDao {


    @Override
    protected String getTableName() {
        return "purchasev3";
    }

}
