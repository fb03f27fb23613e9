/*
 * Enumerates purchase outcomes, each paired with a fixed integer code returned by getStatus.
 */
package au.com.ixmelix.android.billing.v3.domain;

public enum BillingStatus {
    PURCHASED(0), CANCELED(1), REFUNDED(2);

    private int status;

    BillingStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
