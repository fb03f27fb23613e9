// Stand-in for the Google Play billing client (not rebuilt here). It answers unpaid: setup succeeds,
// the device owns nothing, and a purchase flow ends "user cancelled" (response 1) with no purchase.
// Only a test's own call to setPaid may change that for a SKU; nothing in src/main calls it.
package au.com.ixmelix.android.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import au.com.ixmelix.android.billing.v3.bean.Inventory;
import au.com.ixmelix.android.billing.v3.bean.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Billing service with Play's listener contract; results reach the listeners on the UI thread.
 */
public class InAppBillingService {

    private static final String TAG = InAppBillingService.class.getSimpleName();

    private static final Set<String> paidSkus = new HashSet<String>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debugLogging;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Context and key are ignored here; the Play billing client keeps the key to verify purchase
     * signatures.
     */
    public InAppBillingService(Context context, String base64PublicKey) {
    }

    /**
     * Test-only: marks a SKU as paid (its purchase flow then succeeds and the device owns it), or as
     * unpaid again, which also drops it from the owned items.
     */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
            ownedPurchases.remove(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Reports at once on the caller's thread; the Play client reports only after binding its
     * service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (InAppBillingService.class) {
            inventory = new Inventory(new ArrayList<Purchase>(ownedPurchases.values()));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String developerPayload) {
        final IabResult result;
        final Purchase purchase;
        synchronized (InAppBillingService.class) {
            if (paidSkus.contains(sku)) {
                purchase = new Purchase("inapp", sku, 0, developerPayload, System.currentTimeMillis());
                ownedPurchases.put(sku, purchase);
                result = new IabResult(0, "Success");
            } else {
                purchase = null;
                result = new IabResult(1, "User canceled.");
            }
        }
        if (debugLogging) Log.d(TAG, "Purchase flow for " + sku + ": " + result);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** No Play screen is ever started, so no activity result belongs to this service. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
        case 0: return "OK";
        case 1: return "User Canceled";
        case 2: return "Service Unavailable";
        case 3: return "Billing Unavailable";
        case 4: return "Item unavailable";
        case 5: return "Developer Error";
        case 6: return "Error";
        case 7: return "Item Already Owned";
        case 8: return "Item not owned";
        default: return "Unknown response " + code;
        }
    }
}
