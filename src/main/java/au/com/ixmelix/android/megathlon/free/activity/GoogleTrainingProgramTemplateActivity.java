/*
 * Starts Google Play billing for the training program template screen and syncs past purchases
 * into the local store. startExternalBillingService first runs BillingV3MigrationService, then
 * creates the billing service and begins asynchronous setup. When setup succeeds,
 * onIabSetupFinished queries the store inventory and inserts each purchase not already recorded
 * locally. It calls fillData when at least one purchase was added, while setup failures only show
 * a toast.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.util.Log;
import android.widget.Toast;

import au.com.ixmelix.android.billing.v3.IabResult;
import au.com.ixmelix.android.billing.v3.InAppBillingService;
import au.com.ixmelix.android.billing.v3.bean.Inventory;
import au.com.ixmelix.android.billing.v3.bean.Purchase;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.Magic;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.service.BillingV3MigrationService;

import java.util.Date;
import java.util.List;

public class GoogleTrainingProgramTemplateActivity extends TrainingProgramTemplateActivity implements InAppBillingService.OnIabSetupFinishedListener{

	private static final String TAG = GoogleTrainingProgramTemplateActivity.class.getSimpleName();
	private InAppBillingService externalBillingService;
	
	@Override
	protected void startExternalBillingService() {
		// The migration runs on every call, before the billing service is created.
		new BillingV3MigrationService(this).migrate();				
		externalBillingService = new InAppBillingService(this, Magic.getMagic());
		// Debug logging is on exactly when the external purchases flag is off.
		externalBillingService.enableDebugLogging(!Constants.ENABLE_EXTERNAL_IN_APP_PURCHASES);

		if (!externalBillingService.isSetupDone()) {
			externalBillingService.startSetup(this);
		}		
	}
	
	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			// Response code 3 shows the out-of-date message, and every other failure shows the
			// generic setup-failed one.
			if (result.getResponse() == 3) {
				Toast.makeText(this, R.string.error_google_app_out_of_date, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, R.string.in_app_billing_setup_failed, Toast.LENGTH_LONG).show();				
			}
			return;
		}
		
		// The field may already be gone when the setup result arrives, and then the inventory
		// query is skipped.
		if (externalBillingService==null) return;
		
		// Populate the already purchased products
		externalBillingService.queryInventoryAsync(new InAppBillingService.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (inventory != null) {
					boolean insertedAnyPurchase = false;
					List<Purchase> allPurchases = inventory.getAllPurchases();
					for (Purchase purchase : allPurchases) {
						Log.d(TAG, "Google Play inventory: found product already purchased: "+ purchase.getSku());
						au.com.ixmelix.android.billing.v3.domain.Purchase domainPurchase = new au.com.ixmelix.android.billing.v3.domain.Purchase();
						domainPurchase.setItemType(purchase.getItemType());
						domainPurchase.setSku(purchase.getSku());
						domainPurchase.setDeveloperPayload(purchase.getDeveloperPayload());
						domainPurchase.setState(purchase.getPurchaseState());
						domainPurchase.setCreated(new Date(purchase.getPurchaseTime()));
						// A non-null id means a new local row was added, and only then is the
						// screen refilled.
						Integer purchaseId = localInAppBillingService.insertPurchaseIfNotFound(domainPurchase);
						if (purchaseId!=null) insertedAnyPurchase = true;
					}
					if (insertedAnyPurchase) {
						// Re-initialise
						fillData();	
					}
				}
			}
		});
	}

}
