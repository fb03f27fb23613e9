/*
 * The app's options menu. It inflates the share menu resource and handles two items itself: one
 * opens a fixed web address in a viewer activity, and the other starts the rate-me flow. Every
 * other item goes to the common menu's handling.
 */
package au.com.ixmelix.android.megathlon.free.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import au.com.ixmelix.android.common.menu.CommonMenu;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.service.RateMeService;

public final class MegathlonMenu extends CommonMenu {

    public MegathlonMenu(Activity context) {
        super(context);
        setMenuResource(R.menu.share_menu);
    }

    @Override
    public boolean selectOption(MenuItem item, int emailArrayTextResource) {
        // This stays true for the two items handled here; for any other item it takes the parent's
        // result instead.
        boolean done = true;

        if (item.getItemId() == R.id.follow_on_twitter) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse("https://twitter.com/example_account"));
            getContext().startActivity(myIntent);
        } else if (item.getItemId() == R.id.rate_megathlon){
            new RateMeService(getContext()).rateAction();
        } else {
            done = super.selectOption(item, emailArrayTextResource);
        }

        return done;
    }

}
