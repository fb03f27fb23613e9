/*
 * Adds a training session to one day of a template week, given by the weekTemplateId and weekDayId
 * intent extras. The day's name is shown as a header, and the activity type, description and brick
 * session inputs are bound to a model. Add is enabled while the description is non-blank. On Add,
 * one database transaction deletes that day's no-training entries and inserts the new activity
 * template. A checked brick session box then resets the form for another session on the same day;
 * otherwise the screen closes.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.List;

/**
 * Intent extras used in this activity should have: <br/>
 * - weekTemplateId <br/>
 * - weekDayId <br/>
 */
public class TemplateWeekDayAddActivity extends
		AbstractTemplateWeekDayActivity {

	private final String TAG = "TemplateWeekDayAddActivity";
	private BaseModel model = new BaseModel();

	/**
	 * Model keys used by the binding listeners and the reads in onPositiveAction; each must match
	 * on both sides.
	 */
	private final String ACTIVITY_TYPE = "activityType";
	private final String DESCRIPTION = "description";
	private final String BRICK_SESSION = "brickSession";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the layout through contentView and finds the action bar, which
		// the next line needs.
		super.onCreate(savedInstanceState);

		actionBar.setPositiveActionCaption(R.string.add_training_session);
		findViewById(R.id.completed_layout).setVisibility(View.GONE);
		int weekDayId = getIntent().getExtras().getInt("weekDayId");
		WeekDayEnum weekDayEnum = WeekDayEnum.getById(weekDayId);
		// The header shows the string resource of the weekday found by the id from the intent.
		TextViewUtils.setText(this, R.id.day_header, weekDayEnum.getDescription());

		// adding spinner and listener
		Spinner activityTypeSpinner = (Spinner) findViewById(R.id.activity_type_spinner);
		ActivityTypeSpinnerAdapter adapter = new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row);
		activityTypeSpinner.setAdapter(adapter);
		activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(
				model, ACTIVITY_TYPE));

		// event area
		EditText descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
		descriptionEditText.addTextChangedListener(new EditTextBindingListener(
				model, DESCRIPTION));
		EditTextUtils.addRequired(descriptionEditText);

		CheckBox brickSessionCheckbox = (CheckBox) findViewById(R.id.brick_session_checkbox);
		brickSessionCheckbox
				.setOnClickListener(new CheckBoxBindingListener(model, BRICK_SESSION));

		// Only the description decides whether Add is enabled; the activity type and brick flag
		// are not checked.
		model.addChangeListener(new ModelChangeListener() {
			@Override
			public void onChange(ModelChangeEvent event) {
				String description = (String) model.get(DESCRIPTION);
				boolean isEnabled = StringUtils.isNotBlank(description);
				actionBar.setPositiveActionEnabled(isEnabled);
			}
		});
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onPositiveAction(android.view.View)
	 */
	@Override
	public void onPositiveAction(View view) {
		Bundle extras = getIntent().getExtras();
		int weekTemplateId = extras.getInt("weekTemplateId");
		int weekDayId = extras.getInt("weekDayId");

		String description = (String) model.get(DESCRIPTION);

		// The description is checked again here, so a blank value shows the validation dialog and
		// writes nothing.
		if (StringUtils.isBlank(description)) {
			ValidationUtils.displayMessage(this, getString(R.string.validation),
					getString(R.string.description_is_missing));
		} else {
			// Newlines in the description go through HtmlUtils.replaceNewLine before the text is
			// stored.
			description = HtmlUtils.replaceNewLine(description);
			SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
			// The delete and insert run in one transaction: if anything throws before
			// setTransactionSuccessful, endTransaction in the finally block rolls both back.
			writableDatabase.beginTransaction();
			try {
				
				// finds any existing activities on this day
				List<ActivityTemplate> activitiesOfTheDay = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId,
						weekDayId, writableDatabase);
				
				// if rest day, delete the rest day activity
				for (ActivityTemplate a : activitiesOfTheDay) {
					// Only no-training entries are removed; other sessions already on this day are
					// kept alongside the new one.
					if (ActivityType.isNoTraining(a.getType())) {
						trainingProgramTemplateDao.deleteActivityTemplate(a.getId(), writableDatabase);
					}
				}
				
				// add new activity template
				ActivityTemplate activityTemplate = new ActivityTemplate();
				activityTemplate.setType((String) model.get(ACTIVITY_TYPE));
				// The same text is stored for both the metric and the imperial description.
				activityTemplate.setDescriptionMetric(description);
				activityTemplate.setDescriptionImperial(description);
				activityTemplate.setWeekTemplateId(weekTemplateId);
				activityTemplate.setWeekDayId(weekDayId);

				trainingProgramTemplateDao.insertActivityTemplate(activityTemplate, writableDatabase);

				// indicate that we're ok to complete the transaction
				writableDatabase.setTransactionSuccessful();

				Toast.makeText(this, R.string.training_session_activity_added,
						Toast.LENGTH_SHORT).show();

			} finally {
				writableDatabase.endTransaction();
				writableDatabase.close();
				Log.i(TAG, "Add activity committed successfully.");
			}

			// The value is null when the checkbox was never clicked, and null counts as not a
			// brick session.
			Boolean isBrickSession = (Boolean) model.get(BRICK_SESSION);
			if (isBrickSession != null && isBrickSession) {
				Log.i(TAG, "Loading Activity again for a brick session.");
				EditText editText = (EditText) findViewById(R.id.description_edit_text);
				// Clearing the text goes through the bound text watcher, so the model's
				// description becomes empty and Add turns off until a new description is typed.
				editText.setText("");
				CheckBox checkBox = (CheckBox) findViewById(R.id.brick_session_checkbox);
				checkBox.setChecked(false);
				// setChecked does not call the checkbox's OnClickListener, so the model flag is
				// reset here by hand to match the unticked box.
				model.set(BRICK_SESSION, false);
				Toast.makeText(this, R.string.add_another_message,
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		}
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.megathlon.free.activity.template.AbstractTemplateWeekDayActivity#contentView()
	 */
	@Override
	protected void contentView() {
		// Supplies the layout for the base class's onCreate, which looks up the action bar in it.
		setContentView(R.layout.week_day_add_activity_screen);
	}
}
