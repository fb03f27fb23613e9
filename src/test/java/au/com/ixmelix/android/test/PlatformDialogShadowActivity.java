/*
 * Replaces two Activity methods under Robolectric with a cache of managed dialogs, kept per
 * activity and keyed by id. The first show of an id creates the dialog through the screen's
 * onCreateDialog(int, Bundle) and stores it. Every show, the first included, then prepares and
 * shows the stored instance with that call's arguments. Dismissal looks in the same map, so an id
 * must be shown before it is dismissed.
 */
package au.com.ixmelix.android.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's Activity shadow calls onCreateDialog(int) and prepares a managed dialog only once;
 * the platform calls onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) on every
 * showDialog(int, Bundle). The plan screens rely on the platform's behaviour.
 */
@Implements(Activity.class)
public class PlatformDialogShadowActivity extends ShadowActivity {

    /**
     * Entries are never removed, so a dismissed dialog is kept and reused when its id is shown
     * again.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // The method is looked up on Activity, where it is declared, but the reflective call
            // still runs the screen's override.
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null result caches nothing, so the next show of this id tries to create the dialog
            // again.
            if (dialog == null) return false;
            dialogs.put(id, dialog);
        }
        // Runs on every show with the current args, so a reused dialog can be refilled.
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        // An id that was never shown throws instead of being ignored.
        if (dialog == null) throw new IllegalArgumentException("no dialog with id " + id + " was ever shown");
        dialog.dismiss();
    }
}
