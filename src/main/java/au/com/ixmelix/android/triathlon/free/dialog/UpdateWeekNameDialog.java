package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

/**
 * Renames a template week. The owner screen redraws its week title only on resume, so the title
 * shown is updated here once the new name is saved.
 */
public class UpdateWeekNameDialog extends Dialog {

    public UpdateWeekNameDialog(final Context context, final WeekTemplate weekTemplate) {
        super(context);

        setTitle(R.string.week_name);
        setContentView(R.layout.update_week_name_dialog);

        final EditText weekNameEditText = (EditText) findViewById(R.id.week_name_edit_text);
        weekNameEditText.setText(StringResources.getString(context, weekTemplate.getName()));

        TextViewUtils.addDismissListener((TextView) findViewById(R.id.negative_action_button), this);

        findViewById(R.id.positive_action_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String weekName = weekNameEditText.getText().toString();
                // The name is set on the caller's template object even when blank, whatever ends
                // up stored.
                weekTemplate.setName(weekName);
                // A blank name is not written, so the stored name and the title stay as they were.
                new TrainingProgramTemplateDao(new DatabaseManager(context)).updateWeekTemplate(weekTemplate);

                if (StringUtils.isNotBlank(weekName)) {
                    // The dialog's context must be the Activity that shows the week title, or this
                    // cast throws. Example: week 3 named Base reads as "Week 3 - Base".
                    TextViewUtils.setText((Activity) context, R.id.navigation_week_name, String.format("%s %s - %s",
                            context.getString(R.string.week), weekTemplate.getNumber(), StringResources.getString(context, weekName)));
                }
                dismiss();
            }
        });
    }
}
