/*
 * Builds an alert that reports a training program template was not found, with a title, a message
 * and a single neutral close button whose listener comes from DismissListener.get().
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.AlertDialog;
import android.content.Context;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;

public class TrainingProgramTemplateNotFoundDialog extends AlertDialog.Builder {

    public TrainingProgramTemplateNotFoundDialog(Context context) {
        super(context);

        setTitle(context.getResources().getString(R.string.template_not_found_title));
        setMessage(context.getResources().getString(R.string.template_not_found_message));
        setNeutralButton(context.getResources().getString(R.string.close), DismissListener.get());
    }

}
