/*
 * Sends the content's extra text as plain text to an app the user picks from a system chooser.
 */
package au.com.ixmelix.android.share;

import android.content.Context;
import android.content.Intent;

import au.com.ixmelix.android.common.R;

/**
 * Shares text through an app the user picks.
 */
public class ShareService {

    public void share(Context context, ShareContent content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content.getExtraText());
        sendIntent.setType("text/plain");
        // The chooser is shown even when a default app for plain text is set.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
    }
}
