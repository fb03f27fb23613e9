/*
 * Builds one editable block for each off-plan activity recorded on the event date, binds each
 * block's widgets to its own BaseModel, and on Save writes every model back as an updated
 * activity. Each model keeps its activity's id. Widget listeners push edits into the model. A
 * change listener on each model then reshapes that model's block and re-checks every model to
 * decide whether Save is enabled. onPositiveAction walks the models in build order, updates each
 * through the DAO, broadcasts a change notice and closes the screen.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.RadioGroupBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.binding.RunningShoeSpinnerBindingListener;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

import java.util.ArrayList;
import java.util.List;

public class OffPlanEditActivity extends AbstractOffPlanActivity {

	private static final String TAG = "OffPlanEditActivity";
	/**
	 * One model per block, in the order the DAO returned the activities; both the Save check and
	 * onPositiveAction iterate this list.
	 */
	private List<BaseModel> models = new ArrayList<BaseModel>();
	private NegativePositiveActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Save starts disabled; only the model change listener set up below can enable it again.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(R.string.save);

		ScrollView inputAreaScrollView = (ScrollView) findViewById(R.id.input_area_scroll_view);
		// A ScrollView holds a single direct child, so every activity block is appended to this
		// one vertical container instead.
		final LinearLayout inputAreaContainer = new LinearLayout(this);
		inputAreaContainer.setOrientation(LinearLayout.VERTICAL);
		inputAreaScrollView.addView(inputAreaContainer);

		// The same date is passed as start and end, so only that day's activities load; with none,
		// no blocks are built and Save writes nothing.
		List<Activity> activities = offPlanActivityDao.findByReferenceDates(getEventDate(), getEventDate());
		for (Activity activity : activities) {

			// Set the initial values to the BaseModel instance
			final BaseModel model = new BaseModel();
			// The id is the only link back to the stored row; onPositiveAction rebuilds the
			// Activity from it with Integer.valueOf(id.toString()).
			model.setId(activity.getId());
			models.add(model);

			// Set the values to the view instance
			final LinearLayout inputArea = (LinearLayout) getLayoutInflater().inflate(
					R.layout.calendar_input_data_off_plan_activity_block, null);
			inputAreaContainer.addView(inputArea);

			Spinner activityTypeSpinner = (Spinner) inputArea.findViewById(R.id.activity_type_spinner);
			activityTypeSpinner.setAdapter(new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row, getActivities()));
			// The listener is attached before the initial selection is set, so that selection can
			// reach the model under "activityType".
			activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, "activityType"));
			activityTypeSpinner.setSelection(getActivityPosition(activity.getType()));

			EditText distanceEditText = (EditText) inputArea.findViewById(R.id.distance_edit_text);
			// Binding comes before setText so the loaded distance flows into the model as a Double
			// under "distance".
			distanceEditText.addTextChangedListener(new EditTextBindingListener(model, "distance", Double.class));
			// A null, zero or negative distance shows an empty field, so 0.0 appears as "" rather
			// than "0.0".
			distanceEditText.setText((activity.getDistance() != null && activity.getDistance() > 0) ? activity.getDistance().toString() : "");

			RadioGroup kmMilesRadioGroup = ((RadioGroup) inputArea.findViewById(R.id.km_miles_radio_group));
			// Each radio id maps to an enum name, so the model's "distanceUnit" holds the KMS or
			// MILES name string.
			RadioGroupBindingListener listener = new RadioGroupBindingListener(model, "distanceUnit");
			listener.addRadioButtonIdValueMap(R.id.km_radio, MeasurementUnitEnum.KMS.name());
			listener.addRadioButtonIdValueMap(R.id.miles_radio, MeasurementUnitEnum.MILES.name());
			kmMilesRadioGroup.setOnCheckedChangeListener(listener);
			// A stored unit takes priority, and any non-blank value other than the KMS name
			// selects miles; a blank one falls back to the inherited unit.
			if (StringUtils.isNotBlank(activity.getDistanceUnit())) {
				((RadioButton) inputArea.findViewById(activity.getDistanceUnit().equals(MeasurementUnitEnum.KMS.name()) ? R.id.km_radio
						: R.id.miles_radio)).setChecked(true);
			} else {
				// The default unit
				((RadioButton) inputArea.findViewById(unit.equals(MeasurementUnitEnum.KMS.name()) ? R.id.km_radio : R.id.miles_radio))
						.setChecked(true);
			}

			EditText hourDurationEditText = (EditText) inputArea.findViewById(R.id.duration_hour_edit_text);
			hourDurationEditText.addTextChangedListener(new EditTextBindingListener(model, "hourDuration", Integer.class));
			EditText minuteDurationEditText = (EditText) inputArea.findViewById(R.id.duration_minute_edit_text);
			minuteDurationEditText.addTextChangedListener(new EditTextBindingListener(model, "minuteDuration", Integer.class));
			EditText secondDurationEditText = (EditText) inputArea.findViewById(R.id.duration_second_edit_text);
			secondDurationEditText.addTextChangedListener(new EditTextBindingListener(model, "secondDuration", Integer.class));

			// Zero parts show as empty, so 1h 0m 30s fills "1", "" and "30"; without a duration
			// all three fields stay empty.
			if (activity.getDuration() != null) {
				hourDurationEditText.setText(activity.getDuration().getHour() != 0 ? activity.getDuration().getHour().toString() : "");
				minuteDurationEditText
						.setText(activity.getDuration().getMinute() != 0 ? activity.getDuration().getMinute().toString() : "");
				secondDurationEditText
						.setText(activity.getDuration().getSecond() != 0 ? activity.getDuration().getSecond().toString() : "");
			}

			EditText commentsEditText = (EditText) inputArea.findViewById(R.id.comments_edit_text);
			commentsEditText.addTextChangedListener(new EditTextBindingListener(model, "comments"));
			commentsEditText.setText(activity.getComments());

			// Do not show the Brick session checkbox
			inputArea.findViewById(R.id.brick_session_checkbox).setVisibility(View.GONE);

			Spinner runningShoesSpinner = (Spinner) inputArea.findViewById(R.id.running_shoes_spinner);
			// The shoe list is loaded once per block and captured by the change listener, which
			// uses its size to decide whether the shoe section shows.
			final List<RunningShoe> allRunningShoes = runningShoeDao.findAll();
			ArrayAdapter<RunningShoe> adapter = new ArrayAdapter<RunningShoe>(OffPlanEditActivity.this,
					R.layout.simple_dropdown_item_row, allRunningShoes);
			runningShoesSpinner.setAdapter(adapter);
			// The closed spinner uses the app's row layout, while the opened list uses the
			// platform dropdown item layout.
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			runningShoesSpinner.setAdapter(adapter);
			runningShoesSpinner.setOnItemSelectedListener(new RunningShoeSpinnerBindingListener(model, "runningShoe"));
			RunningShoe runningShoe = activity.getRunningShoe();
			// TrainingProgramUtils selects the activity's shoe in the spinner, given the full list
			// of shoes.
			TrainingProgramUtils.setDefaultRunningShoeAsSelected(allRunningShoes, runningShoe, runningShoesSpinner);

			// The shoe section shows only for run types when at least one shoe exists, the same
			// rule the change listener applies after a type change.
			if (ActivityType.isRun(activity.getType()) && allRunningShoes.size() > 0) {
				inputArea.findViewById(R.id.running_shoes_layout).setVisibility(View.VISIBLE);
			} else {
				inputArea.findViewById(R.id.running_shoes_layout).setVisibility(View.GONE);
			}

			model.addChangeListener(new ModelChangeListener() {
				@Override
				public void onChange(ModelChangeEvent event) {
					// Only a type change alters this block's layout. Weights hides distance,
					// injury hides both distance and duration, and other types show both. The shoe
					// section shows for runs only, whatever the type was before.
					if ("activityType".equals(event.getKey())) {

						if (ActivityType.WEIGHTS.getType().equals(event.getNewValue())) {
							inputArea.findViewById(R.id.distance_layout).setVisibility(View.GONE);
							inputArea.findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);

						} else if (ActivityType.INJURY.getType().equals(event.getNewValue())) {
							inputArea.findViewById(R.id.distance_layout).setVisibility(View.GONE);
							inputArea.findViewById(R.id.duration_layout).setVisibility(View.GONE);

						} else {
							inputArea.findViewById(R.id.distance_layout).setVisibility(View.VISIBLE);
							inputArea.findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
						}

						// The new value is cast to String, so the "activityType" binding must
						// always store a String.
						boolean runningShoesVisible = ActivityType.isRun((String) event.getNewValue()) && allRunningShoes.size() > 0;
						inputArea.findViewById(R.id.running_shoes_layout).setVisibility(
								runningShoesVisible ? View.VISIBLE : View.GONE);
					}

					// Update the BUTTON
					boolean isEditActivitiesButtonEnabled = true;
					// Only run, swim and bike models are checked, and any empty one disables Save.
					// If there are none, Save is enabled. A checked model counts as empty when it
					// has no distance, blank comments and no duration parts.
					for (BaseModel eachModel : models) {
						// Every block is checked, not just the changed one. With a run holding 5
						// km and a swim with no data, the swim fails and Save stays disabled.
						String activityType = (String) eachModel.get("activityType");
						String comments = (String) eachModel.get("comments");
						if (ActivityType.RUN.getType().equals(activityType) || ActivityType.SWIM.getType().equals(activityType)
								|| ActivityType.BIKE.getType().equals(activityType)) {
							// !isNotBlank(comments) means the comments are blank; a model counts
							// as empty only when all five checks hold.
							if (eachModel.get("distance") == null && !StringUtils.isNotBlank(comments)
									&& eachModel.get("hourDuration") == null && eachModel.get("minuteDuration") == null
									&& eachModel.get("secondDuration") == null) {
								isEditActivitiesButtonEnabled = false;
								break;
							}
						}
					}
					// The state is recomputed on each change, so filling in the last empty run,
					// swim or bike block enables Save again.
					actionBar.setPositiveActionEnabled(isEditActivitiesButtonEnabled);
				}
			});
		}
	}

	@Override
	protected void contentView() {
		// onCreate looks up the action bar and the input scroll view by id, so this layout must
		// contain both.
		setContentView(R.layout.calendar_add_edit_off_plan_activity_screen);
	}

	@Override
	public void onPositiveAction(View view) {
		// Each model becomes a new Activity. Fields the model does not hold get fixed values:
		// completed is true, both descriptions are empty and the date is the screen's event date.
		for (BaseModel model : models) {
			Activity activity = new Activity();
			Object id = model.getId();
			// The model id must parse as an integer, or Integer.valueOf throws
			// NumberFormatException.
			activity.setId(Integer.valueOf(id.toString()));

			String type = (String) model.get("activityType");
			activity.setType(type);

			activity.setCompleted(true);
			activity.setDescriptionMetric("");
			activity.setDescriptionImperial("");
			activity.setEventDate(getEventDate());
			activity.setDistance((Double) model.get("distance"));
			activity.setDistanceUnit((String) model.get("distanceUnit"));
			Integer hourDuration = (Integer) model.get("hourDuration");
			Integer minuteDuration = (Integer) model.get("minuteDuration");
			Integer secondDuration = (Integer) model.get("secondDuration");
			ActivityDuration duration = new ActivityDuration(hourDuration, minuteDuration, secondDuration);
			activity.setDuration(duration);
			activity.setComments((String) model.get("comments"));

			// A shoe is attached only for run types; for any other type the new Activity never
			// gets a shoe set.
			if (ActivityType.isRun(type)) {
				RunningShoe runningShoe = (RunningShoe) model.get("runningShoe");
				if (runningShoe != null) {
					activity.setRunningShoe(runningShoe);
					Log.d(TAG, String.format("Setting running shoe in the activity [runningShoeId=%s, name=%s]", runningShoe.getId(),
							runningShoe.getName()));
				}
			}

			// Each activity is updated as soon as it is built, so a failure partway leaves the
			// earlier blocks already saved.
			offPlanActivityDao.updateActivity(activity);
		}

		Toast.makeText(this, R.string.training_session_activity_updated, Toast.LENGTH_SHORT).show();

		// Notify that the off plan activities have changed
		Intent broadcastIntent = new Intent("au.com.ixmelix.android.megathlon.free.activity.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE");
		// Receivers registered for this action can refresh their off-plan data after the updates.
		sendBroadcast(broadcastIntent);

		// The screen closes only after every model has been written and the broadcast sent.
		finish();
	}

}
