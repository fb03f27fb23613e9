package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;

import java.util.Calendar;

/**
 * Form for a new training plan from a template: the plan name, whether the date picked is the
 * plan's start or its end (race day), and optional event details. OK hands the values to the
 * owner activity's progress dialog, whose thread builds the plan.
 */
public class CreateTrainingProgramDialog extends Dialog {

    /**
     * This must be an Activity, because submit casts it to show the progress dialog.
     */
    private final Context ownerActivity;
    private final int actionId;
    private final String idKey;
    /**
     * The template id when creating and the plan id when updating. It is stored in the bundle
     * under idKey.
     */
    private final long id;

    /**
     * The event saved with the plan; it stays null when no event details are typed, and the
     * service then names the event after the plan.
     */
    protected Event event;

    public CreateTrainingProgramDialog(Context ownerActivity, long trainingProgramTemplateId) {
        this(ownerActivity, Constants.CREATE_TRAINING_PLAN, Constants.TRAINING_PROGRAM_TEMPLATE_ID,
                trainingProgramTemplateId, R.string.create_plan_from_template, R.string.create);
    }

    /**
     * The same form for another progress dialog id; the plan or template id goes in the bundle
     * under idKey.
     */
    protected CreateTrainingProgramDialog(Context ownerActivity, int actionId, String idKey, long id,
            int title, int positiveCaption) {
        super(ownerActivity);
        this.ownerActivity = ownerActivity;
        this.actionId = actionId;
        this.idKey = idKey;
        this.id = id;

        setTitle(title);
        setContentView(R.layout.training_plan_dialog);

        TextViewUtils.setText(this, R.id.positive_action_button, positiveCaption);
        TextViewUtils.addDismissListener((TextView) findViewById(R.id.negative_action_button), this);

        final Button positiveButton = (Button) findViewById(R.id.positive_action_button);
        // OK starts disabled because the name field starts empty. A prefilled name set by a
        // subclass fires the watcher below, which enables it.
        positiveButton.setEnabled(false);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit();
            }
        });

        // The plan name is required, as names are on the app's other forms.
        EditText planNameEditText = (EditText) findViewById(R.id.plan_name_edit_text);
        EditTextUtils.addRequired(planNameEditText);
        planNameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // This is checked again on every edit, so clearing the name disables OK again.
                positiveButton.setEnabled(StringUtils.isNotBlank(s.toString()));
            }
        });
    }

    private void submit() {
        String name = getText(R.id.plan_name_edit_text);
        String eventName = getText(R.id.event_name_edit_text);
        String location = getText(R.id.event_location_edit_text);
        String website = getText(R.id.event_website_edit_text);

        // An event is created only when some event field is filled. An event already set, as the
        // update form does, is always refreshed, even when every field is blank.
        if (event == null && (StringUtils.isNotBlank(eventName) || StringUtils.isNotBlank(location)
                || StringUtils.isNotBlank(website))) {
            event = new Event();
        }
        if (event != null) {
            // A blank event name falls back to the plan name.
            event.setName(StringUtils.isBlank(eventName) ? name : eventName);
            event.setLocation(location);
            event.setWebsite(website);
        }

        // The reference date is taken at midnight, as plan dates are compared with today's.
        DatePicker datePicker = (DatePicker) findViewById(R.id.reference_date_picker);
        // Clearing focus makes the picker take a value still being typed before it is read.
        datePicker.clearFocus();
        Calendar referenceDate = Calendar.getInstance();
        // Without clear(), the current time and milliseconds would stay in the date. With it, the
        // date is 00:00:00.000 of the picked day in the default time zone.
        referenceDate.clear();
        referenceDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        RadioGroup startEndRadioGroup = (RadioGroup) findViewById(R.id.start_end_radio_group);
        // Anything other than the end choice, including no choice at all, means START.
        StartEndEnum startEnd = startEndRadioGroup.getCheckedRadioButtonId() == R.id.end_radio
                ? StartEndEnum.END : StartEndEnum.START;

        Bundle bundle = new Bundle();
        bundle.putLong(idKey, id);
        bundle.putSerializable(Constants.START_END, startEnd);
        bundle.putSerializable(Constants.REFERENCE_DATE, referenceDate.getTime());
        bundle.putString(Constants.NAME, name);
        bundle.putSerializable(Constants.EVENT, event);
        // The owner starts the work only for a request not processed yet.
        bundle.putBoolean(Constants.REQUEST_PROCESSED, false);

        // The form closes first. Its values are already in the bundle, so nothing is read from the
        // views after this.
        dismiss();
        ((Activity) ownerActivity).showDialog(actionId, bundle);
    }

    /**
     * Lets subclasses prefill a field after the form is built.
     */
    protected void setText(int editTextId, String text) {
        ((EditText) findViewById(editTextId)).setText(text);
    }

    private String getText(int editTextId) {
        return ((EditText) findViewById(editTextId)).getText().toString();
    }
}
