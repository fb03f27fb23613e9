/*
 * Lets the user pick some of a week day's activity templates and reassign them to another day of
 * the same week template. onCreate lists each activity with a checkbox bound to its own BaseModel
 * under MOVE and stores those models in formModel under ACTIVITIES. Unless the day is a
 * no-training day, it also adds a spinner of target days bound to formModel under MOVE_TO_DATE.
 * Each per-activity change listener enables the positive action when at least one checkbox is
 * ticked. In one transaction, onPositiveAction clears no-training entries from the target day,
 * moves the ticked templates and marks the source day as no-training if nothing remains on it.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.List;

public final class TemplateWeekDayMoveActivity extends AbstractTemplateWeekDayActivity {
	private final static String TAG = "TemplateWeekDayMoveActivity";
	/**
	 * Model keys: ACTIVITIES holds the list of per-activity models, MOVE the checkbox flag of each
	 * activity, and MOVE_TO_DATE the chosen target day name.
	 */
	private final String ACTIVITIES = "activities";
	private final String MOVE = "move";
	private final String MOVE_TO_DATE = "moveToDate";
	private LinearLayout dayContentsLayout;
	/**
	 * Shared between the listeners set up in onCreate and onPositiveAction.
	 */
	private BaseModel formModel = new BaseModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String unit = TrainingProgramUtils.getUnitOfMeasurement(this);
		final Bundle extras = getIntent().getExtras();
		final Integer weekTemplateId = extras.getInt("weekTemplateId");
		final Integer weekDayId = extras.getInt("weekDayId");
		final WeekDayEnum weekDayEnum = WeekDayEnum.getById(weekDayId);
		TextViewUtils.setText(this, R.id.day_header, weekDayEnum.getDescription());
		actionBar.setPositiveActionCaption(R.string.move_activities);
		List<BaseModel> models = new ArrayList<>();
		formModel.set(ACTIVITIES, models);
		// Set when the day holds a no-training entry; the screen then shows only a notice and
		// offers no target day.
		boolean noUpdatesAllowed = false;
		dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);
		final List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, weekDayId);
		for (final ActivityTemplate activity : activities) {
			final BaseModel model = new BaseModel();
			model.setId(activity.getId());
			model.addChangeListener(new ModelChangeListener() {
				@Override
				public void onChange(final ModelChangeEvent event) {
					// Recomputes the enabled state from all models on every change;
					// model.get(MOVE, false) treats an untouched checkbox as not ticked.
					List<BaseModel> models = (List<BaseModel>) formModel.get(ACTIVITIES);
					boolean anySelection = false;
					for (BaseModel model : models) {
						Boolean move = model.get(MOVE, false);
						if (move) {
							anySelection = true;
						}
					}
					actionBar.setPositiveActionEnabled(anySelection);
				}
			});
			models.add(model);
			// A no-training entry is shown as a notice and the action bar is hidden, so nothing on
			// this day can be moved, although its model is still added to the list.
			if (ActivityType.isNoTraining(activity.getType())) {
				final TextView textView = new TextView(this);
				textView.setText(Html.fromHtml(getString(R.string.no_training_day)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dayContentsLayout.addView(textView);
				actionBar.setVisibility(View.GONE);
				noUpdatesAllowed = true;
			} else {
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setOnClickListener(new CheckBoxBindingListener(model, MOVE));
				final ImageView activityTypeImage = new ImageView(this);
				activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
				final TextView activityDescriptionText = new TextView(this);
				activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				activityDescriptionText.setPadding(3, 0, 0, 0);
				// getDescription(unit) picks the text for the configured unit, and a blank one is
				// replaced by a placeholder string.
				String descriptionString = activity.getDescription(unit);
				if (StringUtils.isBlank(descriptionString)) {
					descriptionString = getString(R.string.no_description_found);
				}
				// Only the first line of the description is shown
				int indexOfLineBreak = descriptionString.indexOf("<br>");
				// The greater-than-zero check means a break at the very start leaves the text
				// whole; e.g. "Run 5k<br>easy" is cut to "Run 5k".
				if (indexOfLineBreak > 0) {
					descriptionString = descriptionString.substring(0, indexOfLineBreak);
				}
				activityDescriptionText.setText(Html.fromHtml(descriptionString));
				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.addView(checkBox);
				linearLayout.addView(activityTypeImage);
				linearLayout.addView(activityDescriptionText);
				dayContentsLayout.addView(linearLayout);
			}
		}
		if (!noUpdatesAllowed) {
			TextView moveToLabel = new TextView(this);
			moveToLabel.setText(R.string.move_to);
			moveToLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			moveToLabel.setPadding(3, 0, 0, 0);
			Spinner moveToDaySpinner = new Spinner(this);
			// getWeekDays receives the current day and, when getTriathlonDayIfExists finds one in
			// this week template, the triathlon day.
			final List<Integer> weekDayIds = new ArrayList<>();
			weekDayIds.add(weekDayId);
			Integer triathlonDayIfExists = getTriathlonDayIfExists(trainingProgramTemplateDao.findActivitiesByWeekTemplateId(weekTemplateId));
			if (triathlonDayIfExists != null) {
				weekDayIds.add(triathlonDayIfExists);
			}
			final ArrayAdapter<String> moveToDayAdapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item_row, getWeekDays(weekDayIds));
			moveToDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			moveToDaySpinner.setAdapter(moveToDayAdapter);
			moveToDaySpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The selected day's display text is stored under MOVE_TO_DATE, and onPositiveAction
			// turns it back into a week day id.
			moveToDaySpinner.setOnItemSelectedListener(new SpinnerBindingListener(formModel, MOVE_TO_DATE));
			LinearLayout moveToLayout = new LinearLayout(this);
			moveToLayout.setOrientation(LinearLayout.HORIZONTAL);
			moveToLayout.setGravity(Gravity.CENTER_VERTICAL);
			moveToLayout.addView(moveToLabel);
			moveToLayout.addView(moveToDaySpinner);
			dayContentsLayout.addView(moveToLayout);
		}
	}

	@Override
	public void onPositiveAction(final View view) {
		final Bundle extras = getIntent().getExtras();
		final int weekId = extras.getInt("weekTemplateId");
		final int weekDayId = extras.getInt("weekDayId");
		final SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			List<BaseModel> models = (List<BaseModel>) formModel.get(ACTIVITIES);
			// The target is looked up by its displayed name, so the spinner text and
			// getWeekDayIdFromDescription must agree.
			Integer moveToDateWeekDayId = TrainingProgramUtils.getWeekDayIdFromDescription(this, (String) formModel.get(MOVE_TO_DATE));
			// Queried through writableDatabase so this lookup runs inside the same transaction as
			// the deletes and updates that follow.
			List<ActivityTemplate> activitiesOfTheDay = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekId, moveToDateWeekDayId, writableDatabase);
			// The target day's no-training entries are deleted first, so moved activities do not
			// end up sharing the day with a no-training marker.
			for (ActivityTemplate a : activitiesOfTheDay) {
				if (ActivityType.isNoTraining(a.getType())) {
					trainingProgramTemplateDao.deleteActivityTemplate(a.getId(), writableDatabase);
				}
			}
			// Starts at the number of activities on the source day and drops by one for each moved
			// template; e.g. with three activities and two ticked it ends at 1, so no marker is
			// added.
			int activitiesLeftInDay = models.size();
			for (BaseModel model : models) {
				Integer id = (Integer) model.getId();
				Boolean move = model.get(MOVE, false);
				if (move) {
					final ActivityTemplate activityTemplate = new ActivityTemplate();
					activityTemplate.setId(id);
					activityTemplate.setWeekDayId(moveToDateWeekDayId);
					// Only the id and the new week day id are set on this template before the
					// update.
					trainingProgramTemplateDao.updateActivityTemplate(activityTemplate, writableDatabase);
					activitiesLeftInDay--;
				}
			}

			// A day left without activities becomes a no-training day
			if (activitiesLeftInDay == 0) {
				// The marker goes on the source day, the weekDayId from the intent, with empty
				// descriptions for both units; e.g. with two activities and both ticked, the count
				// reaches 0 and this insert runs.
				final ActivityTemplate activityTemplate = new ActivityTemplate();
				activityTemplate.setType(ActivityType.NO_TRAINING.getType());
				activityTemplate.setDescriptionMetric("");
				activityTemplate.setDescriptionImperial("");
				activityTemplate.setWeekTemplateId(weekId);
				activityTemplate.setWeekDayId(weekDayId);
				trainingProgramTemplateDao.insertActivityTemplate(activityTemplate, writableDatabase);
			}
			// Only reached when no call above threw; otherwise endTransaction in the finally block
			// rolls back every delete, move and insert made here.
			writableDatabase.setTransactionSuccessful();
			Toast.makeText(this, R.string.training_session_activity_moved, Toast.LENGTH_SHORT).show();
		} finally {
			writableDatabase.endTransaction();
			writableDatabase.close();
			Log.i(TAG, "Move activity template committed successfully.");
		}
		finish();
	}

	@Override
	protected void contentView() {
		setContentView(R.layout.week_day_move_activity_screen);
	}
}
