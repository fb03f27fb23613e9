package au.com.ixmelix.android.common.backbutton;

import android.app.Activity;

/**
 * Back on the bottom-bar screens. Those screens open each other without finishing, so Back sends
 * the whole task to the background instead of walking back through every screen opened.
 */
public class BackButtonManager {

    private final Activity activity;

    public BackButtonManager(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        // With true this works even when this screen is not the task's root, and all screens stay
        // alive for the return.
        activity.moveTaskToBack(true);
    }
}
