/*
 * Lets the user edit the type and description of each activity template stored for one week day of
 * one week template, then writes all the edits back in one database transaction. onCreate reads
 * the week template and week day ids from the intent extras and loads that day's activities. For
 * each activity it inflates an edit block whose spinner and text box are bound to a BaseModel kept
 * in models, in load order. A change listener on each model enables the positive action only while
 * every model has both a type and a description. onPositiveAction walks the same models and
 * updates each template by its id.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.List;

public final class TemplateWeekDayEditActivity extends AbstractTemplateWeekDayActivity {
	private final String TAG = "TemplateWeekDayEditActivity";
	/**
	 * ACTIVITY_TYPE and DESCRIPTION are the keys under which the binding listeners store the
	 * spinner choice and the text box contents in each model, and onPositiveAction reads the same
	 * keys back.
	 */
	private final String ACTIVITY_TYPE = "activityType";
	private final String DESCRIPTION = "description";
	private LinearLayout dayContentsLayout;
	/**
	 * Holds one model per loaded activity, each carrying that activity's database id; the change
	 * listeners and onPositiveAction share it.
	 */
	private final List<BaseModel> models = new ArrayList<>();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		final int weekDayId = extras.getInt("weekDayId");
		final int weekTemplateId = extras.getInt("weekTemplateId");
		final WeekDayEnum weekDayEnum = WeekDayEnum.getById(weekDayId);
		TextViewUtils.setText(this, R.id.day_header, weekDayEnum.getDescription());
		actionBar.setPositiveActionCaption(R.string.save);
		dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);

		final List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, weekDayId);
		for (final ActivityTemplate activityTemplate : activities) {
			final BaseModel model = new BaseModel();
			model.setId(activityTemplate.getId());
			model.addChangeListener(new ModelChangeListener() {
				@Override
				public void onChange(final ModelChangeEvent event) {
					// Saving is only allowed when every activity has a type and a description
					boolean enabled = true;
					// Once one model fails the check, enabled stays false for the rest of the
					// loop; e.g. with two models where only the second has a blank description,
					// the result is false.
					for (BaseModel m : models) {
						boolean descriptionNotBlank = StringUtils.isNotBlank((String) m.get(DESCRIPTION));
						boolean typeNotBlank = StringUtils.isNotBlank((String) m.get(ACTIVITY_TYPE));
						if (enabled && descriptionNotBlank && typeNotBlank) {
							enabled = true;
						} else {
							enabled = false;
						}

					}
					actionBar.setPositiveActionEnabled(enabled);
				}
			});
			models.add(model);
			// Inflated with no parent, so the layout parameters on the XML root are not used.
			final LinearLayout activityAddBlock = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_add_block, null);
			dayContentsLayout.addView(activityAddBlock);
			Spinner activityTypeSpinner = (Spinner) activityAddBlock.findViewById(R.id.activity_type_spinner);
			activityTypeSpinner.setAdapter(new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row));
			activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, ACTIVITY_TYPE));
			final String[] activityTypes = ActivityTypeSpinnerAdapter.getActivities();
			// Selects the position whose activity name equals the stored type; with no match the
			// spinner keeps its default position, and with several matches the last one wins.
			for (int position = 0; position < activityTypes.length; position++) {
				if (activityTypes[position].equals(activityTemplate.getType())) {
					activityTypeSpinner.setSelection(position);
				}
			}
			EditText descriptionEditText = (EditText) activityAddBlock.findViewById(R.id.description_edit_text);
			descriptionEditText.addTextChangedListener(new EditTextBindingListener(model, DESCRIPTION));
			// The stored description is shown in the unit chosen in settings: the metric text when
			// the unit is KMS, the imperial text otherwise.
			String unitOfMeasurement = TrainingProgramUtils.getUnitOfMeasurement(this);
			if (MeasurementUnitEnum.KMS.name().equals(unitOfMeasurement)) {
				descriptionEditText.setText(Html.fromHtml(activityTemplate.getDescriptionMetric()));
			} else {
				descriptionEditText.setText(Html.fromHtml(activityTemplate.getDescriptionImperial()));
			}
			EditTextUtils.addRequired(descriptionEditText);

			// Edit blocks on this screen do not offer the brick-session or completed controls.
			activityAddBlock.findViewById(R.id.brick_session_checkbox).setVisibility(View.GONE);
			activityAddBlock.findViewById(R.id.completed_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPositiveAction(final View view) {
		final Bundle extras = getIntent().getExtras();
		final int weekTemplateId = extras.getInt("weekTemplateId");
		final int weekDayId = extras.getInt("weekDayId");
		final SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			for (final BaseModel model : models) {
				String description = (String) model.get(DESCRIPTION);
				// A blank description stops the save: return runs the finally block, which ends
				// the transaction without marking it successful, so rows already updated in this
				// loop are rolled back, and finish is skipped so the screen stays open.
				if (StringUtils.isBlank(description)) {
					ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.description_is_missing));
					return;
				}
				description = HtmlUtils.replaceNewLine(description);
				final ActivityTemplate activityTemplate = new ActivityTemplate();
				activityTemplate.setId((Integer) model.getId());
				activityTemplate.setType((String) model.get(ACTIVITY_TYPE));
				// The one edited text is written to both the metric and the imperial description,
				// so after a save both units show the same text.
				activityTemplate.setDescriptionMetric(description);
				activityTemplate.setDescriptionImperial(description);
				activityTemplate.setWeekTemplateId(weekTemplateId);
				activityTemplate.setWeekDayId(weekDayId);
				trainingProgramTemplateDao.updateActivityTemplate(activityTemplate, writableDatabase);
			}
			// Only reached when every model passed the description check, so all the updates
			// commit together.
			writableDatabase.setTransactionSuccessful();
			Toast.makeText(this, R.string.training_session_activity_updated, Toast.LENGTH_SHORT).show();
		} finally {
			writableDatabase.endTransaction();
			writableDatabase.close();
			Log.i(TAG, "Edit activity committed successfully.");
		}
		finish();
	}

	@Override
	protected void contentView() {
		setContentView(R.layout.week_day_edit_activity_screen);
	}
}
