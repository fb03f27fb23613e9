// Stand-in for the Google Play billing client (not rebuilt here): the result of a billing call.
package au.com.ixmelix.android.billing.v3;

/**
 * Outcome of a billing operation: a Play response code (0 is success) and a message.
 */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
