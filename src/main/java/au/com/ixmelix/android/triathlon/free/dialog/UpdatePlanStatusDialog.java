/*
 * Asks the user to confirm suspending or resuming a training plan. A SUSPENDED status picks the
 * suspend wording, and any other status picks the resume wording. The dialog has no title and
 * can't be cancelled. The negative button dismisses it, and the caller supplies the positive
 * action through setPositiveAction.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramActivity;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;

public class UpdatePlanStatusDialog extends Dialog {

    public UpdatePlanStatusDialog(TrainingProgramActivity activity, TrainingProgramStatus status) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can't close it, so the user must pick one of the two buttons.
        setCancelable(false);

        setContentView(R.layout.training_plan_update_status_dialog);

        // Compares by enum name, so only SUSPENDED leads to the suspend message and button text.
        if (TrainingProgramStatus.SUSPENDED.name().equals(status.name())) {
            TextViewUtils.setText(this, R.id.confirm_message, R.string.suspend_plan_confirm_message);
            TextViewUtils.setText(this, R.id.positive_action_button, R.string.suspend_plan);
        } else {
            TextViewUtils.setText(this, R.id.confirm_message, R.string.resume_plan_confirm_message);
            TextViewUtils.setText(this, R.id.positive_action_button, R.string.resume_plan);
        }

        TextViewUtils.addDismissListener((TextView)findViewById(R.id.negative_action_button), this);
    }

    /**
     * Replaces the positive button's listener; this code does not dismiss the dialog, so that is
     * left to the listener.
     */
    public void setPositiveAction(View.OnClickListener onClickListener) {
        Button button = (Button)findViewById(R.id.positive_action_button);
        button.setOnClickListener(onClickListener);
    }
}
