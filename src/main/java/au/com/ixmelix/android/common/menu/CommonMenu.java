package au.com.ixmelix.android.common.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.common.AboutIxmeLixActivity;
import au.com.ixmelix.android.common.R;
import au.com.ixmelix.android.share.ShareContent;
import au.com.ixmelix.android.share.ShareService;

/**
 * A Helper class that gives access to a common menu.
 */
public class CommonMenu {

    /**
     * Menu inflation, intents and dialogs all run through this activity.
     */
    private Activity context;
    /**
     * Zero means unset and is replaced by the default menu on first inflation.
     */
    private int menuResource;

    public CommonMenu(Activity context) {
        this.context = context;
    }

    public void setMenuResource(int menuResource) {
        this.menuResource = menuResource;
    }


    public Activity getContext() {
        return context;
    }

    /**
     * Checks the menu resource, if there isn't one it will default to use <i>/res/menu/menu.xml</i>. It will then inflate the menu.
     * @param menu
     */
    public void inflateMenu(Menu menu) {
        if (menuResource == 0) {
            menuResource = R.menu.menu;
        }
        context.getMenuInflater().inflate(menuResource, menu);
    }

    /**
     * This method returns a boolean if the selected option was handled by this class.
     * @param item
     * @return <code>true</code> if the available options were called.
     */
    public boolean selectOption(final MenuItem item, int tellAFriendEmailBodyKey) {
        // Starts a share chooser whose text is the joined string array, but does not mark the item
        // handled, so the check below still runs.
        if (item.getItemId() == R.id.tell_a_friend) {
            // tellAFriendEmailBodyKey must be a string-array resource id.
            String emailText = StringUtils.formatArrayOfString(context.getResources().getStringArray(tellAFriendEmailBodyKey));
            new ShareService().share(context, new ShareContent(emailText));
        }

        // Anything other than the about item falls back to the activity's own handler, whose
        // result is returned.
        boolean itemHandled = false;
        if (item.getItemId() == R.id.about_ixmelix) {
            itemHandled = true;
            context.startActivity(
                new Intent(
                    context.getApplicationContext(),
                    AboutIxmeLixActivity.class
                )
            );
        } else {
            // The activity's onOptionsItemSelected must not delegate back here, or this call
            // recurses.
            itemHandled = context.onOptionsItemSelected(item);
        }

        return itemHandled;
    }

    /**
     * Pops up a dialog box with the array of string as its message in the help string.
     * @param helpKey
     */
    public void showHelp(int helpKey) {
        // helpKey must be a string-array resource id; its entries form the dialog message.
        new AlertDialog.Builder(context)
        .setTitle(context.getResources().getString(R.string.help))
        .setMessage(StringUtils.formatArrayOfString(context.getResources().getStringArray(helpKey)))
        .setNeutralButton(context.getResources().getString(R.string.close), DismissListener.get())
        .show();
    }
}
