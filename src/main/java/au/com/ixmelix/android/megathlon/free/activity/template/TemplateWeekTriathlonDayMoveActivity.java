/*
 * Moves a week day's triathlon-day entry to another day of the same week template that currently
 * has no training. onCreate shows a checkbox for the triathlon-day entry, bound to formModel under
 * MOVE, and a spinner of target days from getAvailableWeekDays, bound to formModel under
 * MOVE_TO_DATE. formModel also carries the entry's id. The change listener enables the positive
 * action only while the checkbox is ticked. In one transaction, onPositiveAction removes
 * no-training entries from the target day, moves the entry if it is ticked and adds a no-training
 * entry to the source day.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TemplateWeekTriathlonDayMoveActivity extends AbstractTemplateWeekDayActivity {
	private final String TAG = "TemplateWeekTriathlonDayMoveActivity";
	private final String MOVE = "move";
	private final String MOVE_TO_DATE = "moveToDate";
	private LinearLayout dayContentsLayout;
	/**
	 * A single model for the whole screen, holding the triathlon entry's id, its MOVE flag and the
	 * chosen target day name.
	 */
	private BaseModel formModel = new BaseModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		final Integer weekTemplateId = extras.getInt("weekTemplateId");
		final Integer weekDayId = extras.getInt("weekDayId");
		final WeekDayEnum weekDayEnum = WeekDayEnum.getById(weekDayId);
		TextViewUtils.setText(this, R.id.day_header, weekDayEnum.getDescription());
		actionBar.setPositiveActionCaption(R.string.move_activities);

		dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);
		final List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, weekDayId);
		for (final ActivityTemplate activity : activities) {
			// Only triathlon-day entries get a row; if several are found, formModel keeps the id
			// of the last one and gains a listener and a checkbox for each.
			if (ActivityType.isTriathlonDay(activity.getType())) {
				formModel.setId(activity.getId());
				formModel.addChangeListener(new ModelChangeListener() {
					@Override
					public void onChange(final ModelChangeEvent event) {
						Boolean move = formModel.get(MOVE, false);
						actionBar.setPositiveActionEnabled(move);
					}
				});
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setOnClickListener(new CheckBoxBindingListener(formModel, MOVE));
				final TextView textView = new TextView(this);
				textView.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER_VERTICAL);
				linearLayout.addView(checkBox);
				linearLayout.addView(textView);
				dayContentsLayout.addView(linearLayout);
			}
		}
		// The target spinner is added whether or not a triathlon entry was found.
		TextView moveToLabel = new TextView(this);
		moveToLabel.setText(R.string.move_to);
		Spinner moveToDaySpinner = new Spinner(this);
		final ArrayAdapter<String> moveToDayAdapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item_row, getAvailableWeekDays(weekTemplateId));
		moveToDayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		moveToDaySpinner.setAdapter(moveToDayAdapter);
		moveToDaySpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		moveToDaySpinner.setOnItemSelectedListener(new SpinnerBindingListener(formModel, MOVE_TO_DATE));
		LinearLayout moveToLayout = new LinearLayout(this);
		moveToLayout.setOrientation(LinearLayout.HORIZONTAL);
		moveToLayout.setGravity(Gravity.CENTER_VERTICAL);
		moveToLayout.addView(moveToLabel);
		moveToLayout.addView(moveToDaySpinner);
		dayContentsLayout.addView(moveToLayout);
	}

	// Names of the week days that currently hold a no-training entry, in week day order
	private String[] getAvailableWeekDays(Integer weekTemplateId) {
		// Loads every activity of the week template, not just those of one day.
		final List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekTemplateId(weekTemplateId);
		// Sorting by week day id puts the names in week order; e.g. no-training entries on days 5
		// and 2 list day 2's name first.
		Collections.sort(activities, new Comparator<ActivityTemplate>() {
			@Override
			public int compare(ActivityTemplate template1, ActivityTemplate template2) {
				Integer weekDayId1 = template1.getWeekDayId();
				Integer weekDayId2 = template2.getWeekDayId();
				return weekDayId1.compareTo(weekDayId2);
			}
		});
		List<String> availableWeekDays = new ArrayList<>();
		// A day with more than one no-training entry appears once per entry, and a day with none
		// is left out, so the list is empty when the week has no free day.
		for (final ActivityTemplate a : activities) {
			if (ActivityType.isNoTraining(a.getType())) {
				Integer weekDayId = a.getWeekDayId();
				availableWeekDays.add(getString(WeekDayEnum.getById(weekDayId).getDescription()));
			}
		}
		// Sized to match the list, so toArray fills and returns this same array.
		String[] result = new String[availableWeekDays.size()];
		return availableWeekDays.toArray(result);
	}

	@Override
	public void onPositiveAction(final View view) {
		final Bundle extras = getIntent().getExtras();
		final int weekTemplateId = extras.getInt("weekTemplateId");
		final int weekDayId = extras.getInt("weekDayId");
		final SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			// The day name saved by the spinner is turned back into an id, so it must match the
			// text getAvailableWeekDays produced.
			Integer moveToDateWeekDayId = TrainingProgramUtils.getWeekDayIdFromDescription(this, (String) formModel.get(MOVE_TO_DATE));
			List<ActivityTemplate> activitiesOfTheDay = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, moveToDateWeekDayId, writableDatabase);
			// Clearing the target day's no-training entries first keeps that day from holding both
			// the marker and the moved entry.
			for (ActivityTemplate a : activitiesOfTheDay) {
				if (ActivityType.isNoTraining(a.getType())) {
					trainingProgramTemplateDao.deleteActivityTemplate(a.getId(), writableDatabase);
				}
			}
			Integer activityId = (Integer) formModel.getId();
			// An untouched checkbox reads as false, and then no update is made.
			Boolean move = formModel.get(MOVE, false);
			if (move) {
				final ActivityTemplate activityTemplate = new ActivityTemplate();
				activityTemplate.setId(activityId);
				activityTemplate.setWeekDayId(moveToDateWeekDayId);
				trainingProgramTemplateDao.updateActivityTemplate(activityTemplate, writableDatabase);
			}
			// The source day is marked no-training whether or not the entry was ticked, on every
			// save that reaches this point.
			final ActivityTemplate activity = new ActivityTemplate();
			activity.setType(ActivityType.NO_TRAINING.getType());
			activity.setDescriptionMetric("");
			activity.setDescriptionImperial("");
			activity.setWeekTemplateId(weekTemplateId);
			activity.setWeekDayId(weekDayId);
			trainingProgramTemplateDao.insertActivityTemplate(activity, writableDatabase);
			// Reached only if each call above returned normally; otherwise endTransaction rolls
			// back the delete, update and insert together.
			writableDatabase.setTransactionSuccessful();
			Toast.makeText(this, R.string.training_session_activity_moved, Toast.LENGTH_SHORT).show();
		} finally {
			writableDatabase.endTransaction();
			writableDatabase.close();
			Log.i(TAG, "Move activity template triathlon day committed successfully.");
		}
		// Closes the screen after a save; an exception from the transaction block skips this call.
		finish();
	}

	@Override
	protected void contentView() {
		setContentView(R.layout.week_day_move_activity_screen);
	}
}
