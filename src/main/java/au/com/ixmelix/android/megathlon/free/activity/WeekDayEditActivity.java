/*
 * Builds an edit screen for one day of a week template and saves what the user changes. onCreate
 * loads the day's activities and turns each one into views. A no-training activity becomes a
 * label. A triathlon-day activity becomes an event form bound to eventModel. Any other activity
 * becomes a row holding a checkbox, an icon and a description, then an optional second description
 * line and a details form. onPositiveAction saves the event built from eventModel when there is
 * one. Otherwise it walks dayContentsLayout's children in the order onCreate added them and writes
 * each activity through trainingProgramDao.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.EventTypeSpinnerAdapter;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dialog.UpdateEventResultListener;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.domain.event.EventType;
import au.com.ixmelix.android.triathlon.free.service.EventService;

import java.util.Date;
import java.util.List;

public final class WeekDayEditActivity extends AbstractWeekDayActivity {

	/**
	 * The action bar's positive action saves the day; it is disabled on a no-training day.
	 */
	private NegativePositiveActionBar actionBar;
	private LinearLayout dayContentsLayout;
	private EventService eventService;
	private String unit;
	/**
	 * Non-null only after a triathlon-day activity was rendered, and onPositiveAction uses that to
	 * choose event saving over activity saving; a later triathlon-day activity replaces it and
	 * both result listeners.
	 */
	private BaseModel eventModel;
	private UpdateEventResultListener eventPlannedResultListener;
	private UpdateEventResultListener eventActualResultListener;
	
 	/**
 	 * Keys into eventModel; TRAINING_PROGRAM_ID is also the intent extra read in onCreate.
 	 */
 	private final String TRAINING_PROGRAM_ID = "trainingProgramId";
	private final String ACTIVITY_ID = "activityId";
	private final String EVENT_DATE = "eventDate";
	private final String SUB_CATEGORY = "subCategory";
	private final String EVENT_NAME = "eventName";
	private final String REGISTERED = "registered";
	private final String LOCATION = "location";
	private final String WEBSITE = "website";
	private final String COMMENTS = "comments";
	
	/**
	 * Ids given to views built in code so that onPositiveAction can tell a checkbox row, a second
	 * description line and a details block apart by id.
	 */
	private final int CHECKBOX_ID = 1;
	private final int ADDITIONAL_TEXT_BLOCK_ID = 2;
	private final int ACTIVITY_BLOCK_ID = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventService = new EventService(this);
		unit = TrainingProgramUtils.getUnitOfMeasurement(this);
		Bundle b = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, so a missing extra becomes id 0 rather
		// than null.
		Integer trainingProgramId = b.getInt(TRAINING_PROGRAM_ID);
		Integer weekTemplateId = b.getInt("weekTemplateId");
		Integer weekDayId = b.getInt("weekDayId");
		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		actionBar.setPositiveActionCaption(R.string.update);
		dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);
				
		List<Activity> activities = trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, weekDayId);
		for (Activity activity : activities) {
			if (ActivityType.isNoTraining(activity.getType())) {
				TextView noTrainingView = new TextView(this);
				noTrainingView.setText(HtmlUtils.bold(getString(R.string.no_training_day)));
				noTrainingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dayContentsLayout.addView(noTrainingView);
				// A no-training day has nothing to save, so the update action is turned off.
				actionBar.setPositiveActionEnabled(false);
			}
			else if (ActivityType.isTriathlonDay(activity.getType())) {
				// A fresh model per triathlon-day activity; the text, spinner and checkbox
				// listeners below write into it and onPositiveAction reads it back by key.
				eventModel = new BaseModel();
				Event event = eventService.findEventByActivityId(activity.getId());
				TextView triathlonDayLabel = new TextView(this);
				triathlonDayLabel.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
				triathlonDayLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dayContentsLayout.addView(triathlonDayLabel);

				LayoutInflater layoutInflater = getLayoutInflater();
				RelativeLayout eventDetailBlock = (RelativeLayout) layoutInflater.inflate(R.layout.event_form_input, null);

				EditText eventNameEditText = (EditText) eventDetailBlock.findViewById(R.id.event_name_edit_text);
				eventNameEditText.addTextChangedListener(new EditTextBindingListener(eventModel, EVENT_NAME));				
				EditTextUtils.addRequired(eventNameEditText);
				Spinner eventTypeSpinner = (Spinner) eventDetailBlock.findViewById(R.id.event_type_spinner);
				eventTypeSpinner.setAdapter(new EventTypeSpinnerAdapter(this));
				TextView plannedResultTextView = (TextView) eventDetailBlock.findViewById(R.id.event_planned_result_view);
				Button plannedResultButton = (Button) eventDetailBlock.findViewById(R.id.event_planned_result_button);
				// The planned-result button starts from the stored planned result, or none for a
				// new event, and defaults to SPRINT_TRIATHLON until a type is known.
				eventPlannedResultListener = new UpdateEventResultListener(this, plannedResultTextView, EventResultType.PLANNED, 
						event != null ? event.getSubCategory() : SubCategory.SPRINT_TRIATHLON,
						event != null ? event.getEventResultByType(EventResultType.PLANNED) : null);
				plannedResultButton.setOnClickListener(eventPlannedResultListener);
				
				TextView actualResultTextView = (TextView) eventDetailBlock.findViewById(R.id.event_actual_result_view);
				Button actualResultButton = (Button) eventDetailBlock.findViewById(R.id.event_actual_result_button);
				eventActualResultListener = new UpdateEventResultListener(this, actualResultTextView, EventResultType.ACTUAL, 
						event != null ? event.getSubCategory() : SubCategory.SPRINT_TRIATHLON,
						event != null ? event.getEventResultByType(EventResultType.ACTUAL) : null);
				actualResultButton.setOnClickListener(eventActualResultListener);

				// The adapter may hand over a type name as a String, which is mapped to an
				// EventType before storing. The chosen type's name is then passed to both result
				// listeners so their dialogs follow it. SubCategory.valueOf throws
				// IllegalArgumentException if a non-blank name matches no constant.
				eventTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(eventModel, SUB_CATEGORY) {
                    @Override
                    protected void setItem(Object object) {
                        if (object != null) {
                            if (object instanceof String) {
                                setModelValue(EventTypeSpinnerAdapter.getEventType((String) object));
                            } else {
                                setModelValue(object);
                            }
                            EventType eventType = (EventType) eventModel.get(SUB_CATEGORY);
                            if (StringUtils.isNotBlank(eventType.getName())) {
                                SubCategory subCategory = SubCategory.valueOf(eventType.getName());
                                eventPlannedResultListener.setSubCategory(subCategory);
                                eventActualResultListener.setSubCategory(subCategory);
                            }
                        }
                    }
				});
				CheckBox registeredCheckbox = (CheckBox) eventDetailBlock.findViewById(R.id.registered_flag_checkbox);
				registeredCheckbox.setOnClickListener(new CheckBoxBindingListener(eventModel, REGISTERED));
				
				EditText locationEditText = (EditText) eventDetailBlock.findViewById(R.id.event_location_edit_text);
				locationEditText.addTextChangedListener(new EditTextBindingListener(eventModel, LOCATION));

				EditText websiteEditText = (EditText) eventDetailBlock.findViewById(R.id.event_website_edit_text);
				websiteEditText.addTextChangedListener(new EditTextBindingListener(eventModel, WEBSITE));

				EditText commentsEditText = (EditText) eventDetailBlock.findViewById(R.id.event_comments_edit_text);
				commentsEditText.addTextChangedListener(new EditTextBindingListener(eventModel, COMMENTS));
				
				dayContentsLayout.addView(eventDetailBlock);
				// The program and activity ids are stored on the model so the Event built at save
				// time links back to this day's activity.
				eventModel.set(TRAINING_PROGRAM_ID, trainingProgramId);
				eventModel.set(ACTIVITY_ID, activity.getId());
				// The watchers were attached first, so these setText calls run through them.
				// EVENT_DATE has no field on this form and is carried over unchanged, or left
				// unset for a new event.
				if (event != null) {
					eventModel.setId(event.getId());
					eventNameEditText.setText(event.getName());
					if (event.getSubCategory() != null) {
						int position = EventTypeSpinnerAdapter.getSelectionPosition(event.getSubCategory().name());
						eventTypeSpinner.setSelection(position);
					}
					eventModel.set(EVENT_DATE, event.getEventDate());
					// A null sub-category is stored as an EventType with an empty name, which
					// onPositiveAction skips because it checks for a blank name.
					eventModel.set(SUB_CATEGORY, EventTypeSpinnerAdapter.getEventType(event.getSubCategory() != null
							? event.getSubCategory().name() : ""));
					// setChecked does not fire the click listener, so REGISTERED is also written
					// to the model directly.
					registeredCheckbox.setChecked(event.getRegistered());
					eventModel.set(REGISTERED, event.getRegistered());
					locationEditText.setText(event.getLocation());
					websiteEditText.setText(event.getWebsite());
					commentsEditText.setText(event.getComments());
				}
			}			
			else {
				LayoutInflater layoutInflater = getLayoutInflater();
				RelativeLayout activityBlock = (RelativeLayout) layoutInflater.inflate(R.layout.activity_details_block, null);
				// The details form is shown only for completed activities; the row's checkbox
				// toggles it.
				activityBlock.setId(ACTIVITY_BLOCK_ID);
				activityBlock.setVisibility(activity.getCompleted() ? View.VISIBLE : View.GONE);
				// For weights the distance row is hidden, not removed, so distance_edit_text can
				// still be found. The save loop uses that view to locate this form.
				if (ActivityType.WEIGHTS.getType().equals(activity.getType())) {
					LinearLayout distanceLayout = (LinearLayout) activityBlock.findViewById(R.id.distance_layout);
					distanceLayout.setVisibility(View.GONE);
				}
				else {
					EditText distanceEditText = (EditText) activityBlock.findViewById(R.id.distance_edit_text);
					// A null or non-positive distance shows as empty, and an empty field is saved
					// back as a null distance.
					distanceEditText.setText(activity.getDistance() != null && activity.getDistance() > 0 ? activity.getDistance().toString() : "");
				}
				if (activity.getDuration() != null) {
					EditText durationHourText = (EditText) activityBlock.findViewById(R.id.duration_hour_edit_text);
					// Zero parts are left blank. For example, 1h 0m 30s shows "1", "" and "30",
					// and on save the blank minute becomes null.
					durationHourText.setText(activity.getDuration().getHour() != 0 ? activity.getDuration().getHour().toString() : "");
					EditText durationMinuteText = (EditText) activityBlock.findViewById(R.id.duration_minute_edit_text);
					durationMinuteText.setText(activity.getDuration().getMinute() != 0 ? activity.getDuration().getMinute().toString() : "");
					EditText durationSecondText = (EditText) activityBlock.findViewById(R.id.duration_second_edit_text);
					durationSecondText.setText(activity.getDuration().getSecond() != 0 ? activity.getDuration().getSecond().toString() : "");
				}
				EditText commentsText = (EditText) activityBlock.findViewById(R.id.comments_edit_text);
				commentsText.setText(activity.getComments());
				
				CheckBox checkBox = new CheckBox(this);
				// The checkbox id is the activity id; onPositiveAction reads it back to know which
				// activity a row belongs to.
				checkBox.setId(activity.getId());
				checkBox.setChecked(activity.getCompleted());
				checkBox.setOnClickListener(new CheckBoxOnClickListener(activityBlock));
				
				ImageView activityTypeImage = new ImageView(this);              
				activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
				
				EditText description = new EditText(this);
				description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				description.setPadding(3, 0, 0, 0);
				description.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				// A blank description becomes "" so the indexOf and substring calls below always
				// have a string.
				String desc = activity.getDescription(unit);
				desc = StringUtils.isNotBlank(desc) ? desc : "";
				// A unit stored on the activity wins; otherwise the program-wide unit is used. Any
				// value other than KMS selects miles.
				if (activity.getDistanceUnit() == null) {
					if (unit.equals(MeasurementUnitEnum.KMS.name())) {
						RadioButton kmRadio = (RadioButton) activityBlock.findViewById(R.id.km_radio);
						kmRadio.setChecked(true);
					}
					else {
						RadioButton milesRadio = (RadioButton) activityBlock.findViewById(R.id.miles_radio);
						milesRadio.setChecked(true);
					}
				}
				else if (activity.getDistanceUnit().equals(MeasurementUnitEnum.KMS.name())) {
					RadioButton kmRadio = (RadioButton) activityBlock.findViewById(R.id.km_radio);
					kmRadio.setChecked(true);
				}
				else {
					RadioButton milesRadio = (RadioButton) activityBlock.findViewById(R.id.miles_radio);
					milesRadio.setChecked(true);
				}
				// get spinner and add all running shoes owned.
				Spinner runningShoeSpinner = (Spinner) activityBlock.findViewById(R.id.running_shoes_spinner);
				// The full list of shoes is loaded again for each activity block.
				List<RunningShoe> runningShoes = runningShoeDao.findAll();
				ArrayAdapter<RunningShoe> runningShoesAdapter = new ArrayAdapter<RunningShoe>(this, R.layout.simple_dropdown_item_row, runningShoes);
				runningShoeSpinner.setAdapter(runningShoesAdapter);
				runningShoesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				runningShoeSpinner.setAdapter(runningShoesAdapter);

				// Preselects the activity's own shoe in the spinner when it has one.
				TrainingProgramUtils.setDefaultRunningShoeAsSelected(runningShoes, activity.getRunningShoe(), runningShoeSpinner);
				
				// The shoe picker appears only for runs, and only when at least one shoe exists.
				if (ActivityType.isRun(activity.getType()) && runningShoes.size() > 0) {
					activityBlock.findViewById(R.id.running_shoes_layout).setVisibility(View.VISIBLE);
				}
				else {
					activityBlock.findViewById(R.id.running_shoes_layout).setVisibility(View.GONE);
				}

				// Child order matters: the checkbox is at 0, the icon at 1 and the description at
				// 2. onPositiveAction and getDescriptionFromEditTexts read them by these indexes.
				LinearLayout checkLayout = new LinearLayout(this);
				checkLayout.setId(CHECKBOX_ID);
				checkLayout.setOrientation(LinearLayout.HORIZONTAL);
				checkLayout.setGravity(Gravity.CENTER_VERTICAL);
				checkLayout.addView(checkBox);
				checkLayout.addView(activityTypeImage);
				checkLayout.addView(description);				

				// Children go in as the check row, then an optional second-line block, then the
				// details block; the save loop depends on this order.
				dayContentsLayout.addView(checkLayout);
				
				// Splits the description at its first "<br>". For example, "Swim 1km<br>easy pace"
				// gives index 8, so the first field shows "Swim 1km" and the second shows
				// substring(12), "easy pace". At index 0, or with no break, the text stays in one
				// field.
				int lineBreakIndex = desc.indexOf("<br>");
				if (lineBreakIndex > 0) {
					description.setText(Html.fromHtml(desc.substring(0, lineBreakIndex)));
					LinearLayout additionalTextBlock = new LinearLayout(this);
					additionalTextBlock.setId(ADDITIONAL_TEXT_BLOCK_ID);
					EditText additionalText = new EditText(this);
					additionalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					additionalText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					additionalText.setText(Html.fromHtml(desc.substring(lineBreakIndex + 4)));
					additionalTextBlock.addView(additionalText);
					dayContentsLayout.addView(additionalTextBlock);
				}
				else {
					description.setText(Html.fromHtml(desc));
				}
				// Puts the cursor at the end of the first description line.
				description.setSelection(description.getText().length());
				dayContentsLayout.addView(activityBlock);
			}
		}
	}
	
	@Override
	protected void contentView() {
		// The layout must contain the action bar and day_contents views that onCreate looks up.
		setContentView(R.layout.week_day_edit_activity_screen);		
	}

	@Override
	public void onPositiveAction(View v) {	
		// Event mode: an Event is built from the bound model instead of reading the activity rows.
		if (eventModel != null) {
			Event event = new Event();
			// The model only got an id when an existing event was loaded in onCreate.
			event.setId((Integer) eventModel.getId());
			event.setTrainingProgramId((Integer) eventModel.get(TRAINING_PROGRAM_ID));
			event.setActivityId((Integer) eventModel.get(ACTIVITY_ID));
			event.setName((String) eventModel.get(EVENT_NAME));
			event.setEventDate((Date) eventModel.get(EVENT_DATE));
			EventType eventType = (EventType) eventModel.get(SUB_CATEGORY);
			// An empty type name, or no type at all, leaves the sub-category null, and
			// isEventValid then rejects the event.
			if (eventType != null && StringUtils.isNotBlank(eventType.getName())) {
				event.setSubCategory(SubCategory.valueOf(eventType.getName()));
			}
			event.setRegistered((Boolean) eventModel.get(REGISTERED));
			event.setLocation((String) eventModel.get(LOCATION));
			event.setWebsite((String) eventModel.get(WEBSITE));
			event.setComments((String) eventModel.get(COMMENTS));
			// Results are taken from the listeners, which hold what the result dialogs produced;
			// absent results are not added.
			if (eventPlannedResultListener.getEventResult() != null) {
				event.addEventResult(eventPlannedResultListener.getEventResult());
			}
			if (eventActualResultListener.getEventResult() != null) {
				event.addEventResult(eventActualResultListener.getEventResult());
			}
			// An invalid event shows a message and returns before finish(), so the user stays on
			// the form.
			if (isEventValid(event)) {
				eventService.saveOrUpdate(event);
			}
			else {
				return;
			}
		}
		else {		
			// Activity mode: only children tagged CHECKBOX_ID start a record; the blocks that
			// follow are reached by index from that row.
			for (int i=0; i<dayContentsLayout.getChildCount(); i++) {
				View checkLayout = dayContentsLayout.getChildAt(i);
				if (CHECKBOX_ID == checkLayout.getId()) {
					CheckBox checkBox = (CheckBox) ((LinearLayout) checkLayout).getChildAt(0);
					Integer activityId = checkBox.getId();
				
					// The next child is either the second-line block or the details block;
					// getDescriptionFromEditTexts checks its id to tell which.
					View child = dayContentsLayout.getChildAt(i+1);
					String description = getDescriptionFromEditTexts(checkLayout, child);
					// A blank description stops the save here and keeps the screen open. Rows
					// earlier in the loop have already been written by then.
					if (StringUtils.isBlank(description)) {
						ValidationUtils.displayMessage(this, getString(R.string.validation), getString(R.string.description_is_missing));
						return;
					}
					trainingProgramDao.updateDescription(activityId, description, unit);			
					
					boolean completed = checkBox.isChecked();
					// The completed flag is saved for every row, checked or not, before the
					// details are considered.
					trainingProgramDao.updateCompleted(activityId, completed);

					// Widgets are refreshed after each row's update.
					WidgetUpdater.updateMyWidgets(this, null);
				
					// only update the details if checkbox is marked.
					if (completed) {
						// the form follows the check layout, or the additional text block if there is one.
						View form = dayContentsLayout.getChildAt(i+1);
						// The second-line block has no distance field, so its absence means the
						// form is one child further on.
						if (form.findViewById(R.id.distance_edit_text) == null) {
							form = dayContentsLayout.getChildAt(i+2);
						}
						
						EditText distanceEditText = (EditText) form.findViewById(R.id.distance_edit_text);
						String distanceText = distanceEditText.getText().toString();
						Double distance = null;
						if (StringUtils.isNotBlank(distanceText)) {
							// Double.valueOf throws NumberFormatException on text that is not a
							// number, and so do the Integer.valueOf calls below.
							distance = Double.valueOf(distanceText);
						}
						
						RadioGroup kmMilesGroup = (RadioGroup) form.findViewById(R.id.km_miles_radio_group);
						// With no radio button checked the group returns -1, which also maps to
						// MILES.
						String distanceUnit = kmMilesGroup.getCheckedRadioButtonId() == R.id.km_radio ? MeasurementUnitEnum.KMS.name() : MeasurementUnitEnum.MILES.name();
						
						EditText durationHourEditText = (EditText) form.findViewById(R.id.duration_hour_edit_text);
						String durationHourText = durationHourEditText.getText().toString();
						Integer durationHour = null;
						if (StringUtils.isNotBlank(durationHourText)) {
							durationHour = Integer.valueOf(durationHourText);
						}
						EditText durationMinuteEditText = (EditText) form.findViewById(R.id.duration_minute_edit_text);
						String durationMinuteText = durationMinuteEditText.getText().toString();
						Integer durationMinute = null;
						if (StringUtils.isNotBlank(durationMinuteText)) {
							durationMinute = Integer.valueOf(durationMinuteText);
						}
						EditText durationSecondEditText = (EditText) form.findViewById(R.id.duration_second_edit_text);
						String durationSecondText = durationSecondEditText.getText().toString();
						Integer durationSecond = null;
						if (StringUtils.isNotBlank(durationSecondText)) {
							durationSecond = Integer.valueOf(durationSecondText);
						}
						// Blank parts are passed as null.
						ActivityDuration duration = new ActivityDuration(durationHour, durationMinute, durationSecond);
						
						EditText commentsEditText = (EditText) form.findViewById(R.id.comments_edit_text);
						String comments = commentsEditText.getText().toString();
						
						// get spinner and update running shoe if selected.
						Spinner runningShoeSpinner = (Spinner) form.findViewById(R.id.running_shoes_spinner);
						RunningShoe selectedShoe = (RunningShoe) runningShoeSpinner.getSelectedItem();
						
						// Details are written only for completed activities; unchecking a row
						// leaves its earlier details as they were.
						trainingProgramDao.updateActivityDetails(activityId, duration, distance, distanceUnit, comments, selectedShoe);
				
						// Sent once for each completed activity saved.
						sendBroadcast(new Intent("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE"));
					}
				}
			}
		}
		// Reached only when every save above succeeded.
		finish();
	}

	/**
	 * Shows the details block while its checkbox is checked and hides it otherwise, matching the
	 * initial visibility set in onCreate.
	 */
	private class CheckBoxOnClickListener implements OnClickListener {
		
		private final RelativeLayout activityBlock;

		public CheckBoxOnClickListener(RelativeLayout activityBlock) {
			this.activityBlock = activityBlock;
		}
		
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			activityBlock.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Get the description text from the edit texts. When there is an additional text block,
	 * its text is joined to the first line with a line break (<br>).
	 */
	private String getDescriptionFromEditTexts(View checkLayout, View child) {
		String description = "";
		// Index 2 of the check row is the description field added in onCreate.
		EditText descriptionLine1 = (EditText) ((LinearLayout) checkLayout).getChildAt(2);
		if (descriptionLine1 != null && descriptionLine1.getText() != null) {
			description += descriptionLine1.getText();
		}		

		// The second line is read only when the next child is the block tagged
		// ADDITIONAL_TEXT_BLOCK_ID. Rejoining at "<br>" mirrors the split made in onCreate.
		if (child.getId() == ADDITIONAL_TEXT_BLOCK_ID) {
			EditText descriptionLine2 = (EditText) ((LinearLayout) child).getChildAt(0);
			if (descriptionLine2 != null && descriptionLine2.getText() != null) {
				description += "<br>" + descriptionLine2.getText();
			}
		}
		return HtmlUtils.replaceNewLine(description);
	}
	
	/**
	 * Checks the name first, then the type, and shows only the first failing message.
	 */
	private boolean isEventValid(Event event) {
		if (StringUtils.isBlank(event.getName())) {
			ValidationUtils.displayMessage(this, R.string.validation, R.string.event_name_missing);
			return false;
		}
		else if (event.getSubCategory() == null) {
			ValidationUtils.displayMessage(this, R.string.validation, R.string.event_type_missing);
			return false;
		}
		return true;
	}
}
