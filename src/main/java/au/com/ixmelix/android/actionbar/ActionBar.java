package au.com.ixmelix.android.actionbar;

import android.view.View;

/**
 * Implemented by the screens that host a {@link NegativePositiveActionBar}; its two buttons call
 * these methods.
 */
public interface ActionBar {

    /**
     * The view passed in is the clicked button itself.
     */
    void onPositiveAction(View view);

    void onNegativeAction(View view);
}
