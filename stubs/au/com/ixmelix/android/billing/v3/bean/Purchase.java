// Stand-in for the Google Play billing client (not rebuilt here): a purchase record.
package au.com.ixmelix.android.billing.v3.bean;

/**
 * A purchase as the billing service reports it. State 0 is purchased, 1 canceled, 2 refunded.
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final long purchaseTime;

    public Purchase(String itemType, String sku, int purchaseState, String developerPayload, long purchaseTime) {
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase [sku=" + sku + ", itemType=" + itemType + ", state=" + purchaseState + "]";
    }
}
