package au.com.ixmelix.android.triathlon.free.database;

/**
 * Whether every statement of a database upgrade has run without error so far.
 */
public class UpgradeResult {

    private boolean success;

    public UpgradeResult(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
