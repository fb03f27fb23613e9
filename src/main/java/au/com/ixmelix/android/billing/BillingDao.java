package au.com.ixmelix.android.billing;

/**
 * Implementations report how many rows were changed, so 0 means no stored purchase matched.
 */
public interface BillingDao {

	/**
	 * With SKU that is configured in Google withId a given Purchase Status
	 * and payload, update existing Purchase in Db
	 * 
	 * @param billingOrder
	 * @return Number of Affected rows in DB
	 */
	public int updatePurchase(BillingOrder billingOrder);

	

}
