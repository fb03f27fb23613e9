/*
 * Holds the extra text for a share action; the no-argument constructor leaves it null until
 * setExtraText is called.
 */
package au.com.ixmelix.android.share;

public class ShareContent {

    private String extraText;

    public ShareContent() {
    }

    public ShareContent(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraText() {
        return this.extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

}
