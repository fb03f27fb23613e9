/*
 * Lets the user move a triathlon-day activity from the opened week day to another day of the same
 * week template. onCreate reads weekTemplateId and weekDayId from the intent extras. It then adds
 * a checkbox row for each triathlon-day activity on that day and a spinner of target days, binding
 * both into the shared formModel under the MOVE and MOVE_TO_DATE keys. onPositiveAction uses one
 * database transaction to clear no-training activities on the target day, move the checked
 * activity and its event date, and insert a no-training activity on the source day. It then
 * refreshes the widgets and finishes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.EventDao;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class WeekTriathlonDayMoveActivity extends AbstractWeekDayActivity {

	private final String TAG = WeekTriathlonDayMoveActivity.class.getSimpleName();

	private EventDao eventDao;

	/**
	 * Keys into formModel: MOVE holds the checkbox state as a Boolean, and MOVE_TO_DATE holds the
	 * selected spinner text, which is a week day description rather than a date.
	 */
	private final String MOVE = "move";
	private final String MOVE_TO_DATE = "moveToDate";

	/**
	 * Shared by the checkbox and spinner bindings, the change listener and onPositiveAction; its
	 * id is the activity that will be moved.
	 */
	private BaseModel formModel = new BaseModel();

	private NegativePositiveActionBar actionBar;

	private LinearLayout dayContentsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.eventDao = new EventDao();

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt yields 0 when a key is absent, so a missing extra becomes id 0 rather than
		// null.
		Integer weekTemplateId = extras.getInt("weekTemplateId");
		Integer weekDayId = extras.getInt("weekDayId");

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		// Starts disabled; only the change listener below enables it, once MOVE reads true.
		actionBar.setPositiveActionEnabled(false);
		actionBar.setPositiveActionCaption(R.string.move_activities);

		this.dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);

		// The whole week is loaded because it feeds both the filter for this day and the list of
		// target days.
		List<Activity> allActivities = trainingProgramDao.findActivitiesByWeekId(weekTemplateId);
		List<Activity> activities = getActivitiesForWeekDayId(allActivities, weekDayId);
		for (Activity a : activities) {
			if (ActivityType.isTriathlonDay(a.getType())) {
				// The model holds one id, so when the day has several triathlon-day activities
				// each overwrites it and the last one is the one moved.
				formModel.setId(a.getId());
				formModel.addChangeListener(new ModelChangeListener() {
					@Override
					public void onChange(ModelChangeEvent event) {
						// The false default keeps the button disabled while the checkbox has never
						// been touched.
						Boolean move = WeekTriathlonDayMoveActivity.this.formModel.get(MOVE, false);
						actionBar.setPositiveActionEnabled(move);
					}
				});

				// create the cb
				CheckBox checkBox = new CheckBox(this);
				// Clicks write the checkbox state under MOVE, which fires the listener above.
				checkBox.setOnClickListener(new CheckBoxBindingListener(formModel, MOVE));

				// create text description
				TextView textView = new TextView(this);
				textView.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
				textView.setTextSize(COMPLEX_UNIT_SP, 18);

				// add layout line
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				layout.addView(checkBox);
				layout.addView(textView);
				dayContentsLayout.addView(layout);

			}
		}

		TextView moveToLabel = new TextView(this);
		moveToLabel.setText(R.string.move_to);

		Spinner moveToDaySpinner = new Spinner(this);

		// Entries come from getAvailableWeekDays, so only days that currently hold a no-training
		// activity can be chosen.
		ArrayAdapter<String> moveToDayAdapter = new ArrayAdapter<String>(this,
				au.com.ixmelix.android.megathlon.common.R.layout.simple_dropdown_item_row, getAvailableWeekDays(allActivities));

		moveToDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moveToDaySpinner.setAdapter(moveToDayAdapter);
		moveToDaySpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Selections are stored as the visible description string; onPositiveAction turns that
		// text back into a week day id.
		moveToDaySpinner.setOnItemSelectedListener(new SpinnerBindingListener(formModel, MOVE_TO_DATE));

		// add layout line
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(moveToLabel);
		layout.addView(moveToDaySpinner);
		dayContentsLayout.addView(layout);
	}

	/**
	 * Adds one entry per no-training activity, so a day holding two such activities appears twice.
	 */
	private String[] getAvailableWeekDays(List<Activity> activities) {
		List<String> availableDays = new ArrayList<String>();
		for (Activity a : activities) {
			if (ActivityType.isNoTraining(a.getType())) {
				Integer weekDayId = a.getWeekDayId();
				// The stored week day id is passed through getWeekDayDayId before the WeekDayEnum
				// lookup, and the enum's description resource is resolved to text.
				int id = getWeekDayDayId(weekDayId);
				availableDays.add(getString(WeekDayEnum.getById(id).getDescription()));
			}
		}
		return availableDays.toArray(new String[availableDays.size()]);
	}

	@Override
	protected void contentView() {
		this.setContentView(R.layout.week_day_move_activity_screen);
	}

	@Override
	public void onPositiveAction(View v) {
		// The ids are read again from the intent instead of being kept from onCreate.
		Bundle extras = getIntent().getExtras();
		int weekTemplateId = extras.getInt("weekTemplateId");
		int weekDayId = extras.getInt("weekDayId");

		SQLiteDatabase db = databaseManager.getWritableDatabase();
		// Every DAO call below is given this db, so all deletes, updates and the insert commit or
		// roll back together.
		db.beginTransaction();
		try {

			Integer weekDayIdFromDescription = TrainingProgramUtils.getWeekDayIdFromDescription(WeekTriathlonDayMoveActivity.this,
					(String) formModel.get(MOVE_TO_DATE));
			// The description is mapped to a day id, then through getWeekDayOffsetDayId, giving
			// the id stored on activities.
			Integer moveToWeekDayId = getWeekDayOffsetDayId(weekDayIdFromDescription);

			List<Activity> activitiesToRemove = trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, moveToWeekDayId, db);
			for (Activity a : activitiesToRemove) {
				// Only no-training placeholders on the target day are deleted; any other
				// activities there stay.
				if (ActivityType.isNoTraining(a.getType())) {
					trainingProgramDao.deleteActivity(a.getId(), db);
				}
			}

			Integer activityId = (Integer) formModel.getId();
			// When the flag is false nothing is moved, but the target day's placeholders are still
			// deleted and a new one is still inserted on the source day.
			Boolean move = formModel.get(MOVE, false);
			if (move) {
				// update the week day id
				trainingProgramDao.updateWeekDayId(activityId, moveToWeekDayId, db);

				// check if the activity has an associated event
				Event event = eventDao.findEventByActivityId(activityId, db);
				if (event != null) {
					// The event date is recomputed from the current week's start and the target
					// day id.
					Date weekDayDate = TrainingProgramUtils.getWeekDayDate(week.getStart(), moveToWeekDayId);
					Log.d(TAG, String.format("Setting new event date to [%tc]", weekDayDate));
					event.setEventDate(weekDayDate);
					eventDao.updateEvent(event, db);
				}
				else {
					Log.d(TAG, String.format("No event date update happened since no event was found for [activityId=%s]", activityId));
				}
			}

			// A no-training placeholder with empty descriptions fills the source day the activity
			// left.
			Activity activity = new Activity();
			activity.setType(ActivityType.NO_TRAINING.getType());
			activity.setCompleted(false);
			activity.setDescriptionMetric("");
			activity.setDescriptionImperial("");
			activity.setWeekTemplateId(weekTemplateId);
			activity.setWeekDayId(weekDayId);
			trainingProgramDao.insertActivity(activity, db);
			// Marks the transaction for commit; without this line endTransaction rolls every
			// change back.
			db.setTransactionSuccessful();
			Toast.makeText(WeekTriathlonDayMoveActivity.this, R.string.training_session_activity_moved, Toast.LENGTH_SHORT).show();
		} finally {
			// Commits or rolls back depending on whether setTransactionSuccessful was reached,
			// then closes the database.
			db.endTransaction();
			db.close();
			Log.i(TAG, "Move activity committed successfully.");

			// Widgets are refreshed in the finally block, so this also runs when the transaction
			// was rolled back.
			WidgetUpdater.updateMyWidgets(this, null);
		}
		// Only reached when no exception escaped the try block.
		finish();
	}

	public void onClickInfo(View view) {
		new InformationDialog(this, R.string.week_day_move_triathlon_day_info_title, R.string.week_day_move_triathlon_day_info).show();
	}

}
