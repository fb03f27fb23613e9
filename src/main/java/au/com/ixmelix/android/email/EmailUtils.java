package au.com.ixmelix.android.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import au.com.ixmelix.android.common.R;

/**
 * Hands an e-mail with a file attached to an app the user picks.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    /**
     * Opens a chooser of apps that can send the message; nothing is sent until the user does so
     * there. An empty recipient lets the user type one.
     */
    public static void sendWithAttachment(String to, String subject, String body, Context context, String filePath) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, even for a single recipient.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The file must still exist when the chosen app reads it, which can be after this returns.
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        // The chooser always shows, even if the user set a default app for this intent.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
    }
}
