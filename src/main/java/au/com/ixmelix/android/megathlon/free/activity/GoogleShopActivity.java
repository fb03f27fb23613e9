/*
 * Runs the Google Play in-app billing flow for the shop screen. startExternalBillingService
 * creates the billing service and begins setup. onIabSetupFinished then queries the store
 * inventory and copies any purchases not yet stored locally, refreshing the screen when one was
 * added. requestPurchase stores a timestamp payload under the SKU and launches the purchase flow;
 * the result comes back through onActivityResult to the billing service, which calls
 * onIabPurchaseFinished. That callback records the purchase only when the returned payload matches
 * the stored one, and it always removes the stored payload afterwards. onDestroy disposes the
 * service and clears the field, so later callbacks exit early.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.billing.v3.IabResult;
import au.com.ixmelix.android.billing.v3.InAppBillingMessageResolver;
import au.com.ixmelix.android.billing.v3.InAppBillingService;
import au.com.ixmelix.android.billing.v3.bean.Inventory;
import au.com.ixmelix.android.billing.v3.bean.Purchase;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.Magic;
import au.com.ixmelix.android.triathlon.free.activity.Constants;

import java.util.Date;
import java.util.List;

public class GoogleShopActivity extends ShopActivity implements InAppBillingService.OnIabSetupFinishedListener, InAppBillingService.OnIabPurchaseFinishedListener {

	private static final String TAG = ShopActivity.class.getSimpleName();
        
	/**
	 * Request code passed to launchPurchaseFlow; the billing service uses it to recognise its own
	 * result in onActivityResult.
	 */
	private static final int RC_REQUEST = 10001;
	protected InAppBillingService externalBillingService;
	
	@Override
	protected void startExternalBillingService() {
		externalBillingService = new InAppBillingService(this, Magic.getMagic());
		// Debug logging is on exactly when the external purchases flag is off.
		externalBillingService.enableDebugLogging(!Constants.ENABLE_EXTERNAL_IN_APP_PURCHASES);

		// Setup runs asynchronously and reports back to onIabSetupFinished.
		if (!externalBillingService.isSetupDone()) {
			externalBillingService.startSetup(this);
		}		
	}

	@Override
	public void requestPurchase(String productSku) {
		// A purchase needs a finished setup; otherwise the user sees a toast and no payload is
		// stored.
		if (externalBillingService == null || !externalBillingService.isSetupDone()) {
			Toast.makeText(this, R.string.in_app_billing_setup_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The developer payload is the current timestamp, saved in preferences under the SKU
		// so it can be checked when the purchase finishes.
		long timeInMillis = new Date().getTime();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(productSku, Long.toString(timeInMillis));
		// commit writes synchronously, so the payload is saved before the purchase flow starts.
		editor.commit();
		
		externalBillingService.launchPurchaseFlow(this, productSku, RC_REQUEST, this, Long.toString(timeInMillis));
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
		
		// onDestroy nulls the field, so a setup result that arrives after destruction stops here.
		if (externalBillingService==null) return;
		
		// Populate the already purchased products
		externalBillingService.queryInventoryAsync(new InAppBillingService.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (inventory != null) {
					boolean insertedAnyPurchase = false;
					List<Purchase> allPurchases = inventory.getAllPurchases();
					for (Purchase purchase : allPurchases) {
						Log.d(TAG, "Found already purchased: "+ purchase.getSku());
						au.com.ixmelix.android.billing.v3.domain.Purchase domainPurchase = new au.com.ixmelix.android.billing.v3.domain.Purchase();
						domainPurchase.setItemType(purchase.getItemType());
						domainPurchase.setSku(purchase.getSku());
						domainPurchase.setDeveloperPayload(purchase.getDeveloperPayload());
						domainPurchase.setState(purchase.getPurchaseState());
						domainPurchase.setCreated(new Date(purchase.getPurchaseTime()));
						// insertPurchaseIfNotFound returns a non-null id only when it adds a new
						// row, so purchases already stored do not trigger a refresh.
						Integer purchaseId = localInAppBillingService.insertPurchaseIfNotFound(domainPurchase);
						if (purchaseId!=null) insertedAnyPurchase = true;
					}
					if (insertedAnyPurchase) {
						Log.d(TAG, "Purchase inserted. Filling with data.");
						fillData();	
					}
				}
			}
		});
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		try {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Same early exit as in setup, for results that arrive after onDestroy.
            if (externalBillingService == null) return;

            if (result.isFailure()) {
            	Log.e(TAG, "Result response: " + InAppBillingService.getResponseDesc(result.getResponse()));
                Toast.makeText(this, InAppBillingMessageResolver.resolve(result.getResponse()), Toast.LENGTH_LONG).show();
                return;
            }
            // A result that is neither a failure nor a success is dropped without any message.
            if (!result.isSuccess()) return;

               // The developer payload that is used to verify the purchase is a timestamp from the time originally
               // it was generated. This timestamp is persisted in sharedPreferences. 
               String developerPayload = purchase.getDeveloperPayload();
               // A SKU with no stored payload is compared against an empty string.
               String storedPayload = sharedPreferences.getString(purchase.getSku(), "");
               if (developerPayload.equals(storedPayload)) {
                   Log.d(TAG, "Purchase successful.");
                   au.com.ixmelix.android.billing.v3.domain.Purchase domainPurchase = new au.com.ixmelix.android.billing.v3.domain.Purchase();
                   domainPurchase.setItemType(purchase.getItemType());
                   domainPurchase.setSku(purchase.getSku());
                   domainPurchase.setDeveloperPayload(developerPayload);
                   domainPurchase.setState(purchase.getPurchaseState());
                   domainPurchase.setCreated(new Date(purchase.getPurchaseTime()));
                   localInAppBillingService.insertPurchase(domainPurchase);
                   fillData();
                   
                   SharedPreferences.Editor editor = sharedPreferences.edit();
                   // Both flags are written in one commit, and only after a validated purchase has
                   // been stored and the screen refilled.
                   editor.putBoolean("REFRESH_TEMPLATES", true);
                   editor.putBoolean("REFRESH_TOOLS", true);
                   editor.commit();
               }else{
            	   Log.e(TAG, String.format("Payload validation failed [developerPayload=%s, storedPayload=%s]", developerPayload, storedPayload));
                   ValidationUtils.displayMessage(this, R.string.in_app_billing_purchase_failed_title, R.string.in_app_billing_purchase_failed_message);
               }			
		}finally{
			// This runs on every exit path, including the early returns, so each stored payload
			// serves at most one purchase result.
			if (purchase!=null && purchase.getSku()!=null) {
				sharedPreferences.edit().remove(purchase.getSku()).commit();
			}
		}
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String flatExtras = "";
		Bundle extras = null;
		if (data!=null) extras = data.getExtras();
		if (extras!=null) {
			for (String key: extras.keySet()) {
				// Keys and values are joined with no separator between entries; the string is used
				// only in the log line below.
				flatExtras += key+":"+extras.get(key);
			}			
		}
		Log.d(TAG, String.format("onActivityResult [requestCode=%s, resultCode=%s, data=%s]"
				, requestCode,resultCode, flatExtras));
		// Pass on the activity result to the helper for handling
		if (externalBillingService!=null) {
			// handleActivityResult returns false for results that are not its own, and those go to
			// the superclass.
			if (!externalBillingService.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);				
			}else{
				Log.d(TAG, "onActivityResult handled by in-app billing.");
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose of in-app billing
        if (externalBillingService != null) {
        	// Dispose is called only after a completed setup, but the field is nulled either way.
        	if (externalBillingService.isSetupDone()) externalBillingService.dispose();
        	externalBillingService = null;
        }
    }	
}
