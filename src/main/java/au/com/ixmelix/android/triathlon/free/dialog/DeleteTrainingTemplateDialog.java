/*
 * Shows a title-less confirm dialog on the shared delete_confirm_dialog layout, with the
 * template-deletion message and button caption. The cancel button is wired to dismiss it, and the
 * confirm action is attached later by the caller through setPositiveAction.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;

/**
 * Confirmation dialog for deleting a user template; the caller supplies what the confirm button
 * does.
 */
public class DeleteTrainingTemplateDialog extends Dialog {

    public DeleteTrainingTemplateDialog(Context context) {
        super(context);

        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_confirm_dialog);

        TextViewUtils.setText(this, R.id.confirm_message, R.string.delete_template_confirm_message);
        TextViewUtils.setText(this, R.id.positive_action_button, R.string.delete_template);

        TextViewUtils.addDismissListener((TextView) findViewById(R.id.negative_action_button), this);
    }

    public void setPositiveAction(View.OnClickListener onClickListener) {
        Button button = (Button) findViewById(R.id.positive_action_button);
        button.setOnClickListener(onClickListener);
    }
}
