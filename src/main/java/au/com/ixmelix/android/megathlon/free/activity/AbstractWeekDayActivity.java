/*
 * Base screen for one day of a training-plan week. onCreate sets the layout through contentView,
 * builds the DAOs over one shared DatabaseManager, loads the Week named by the "weekTemplateId"
 * extra, and derives dayOfWeekStart from the week's start date before moving calendar forward to
 * the chosen day for the header. The helpers convert between day ids counted from the week's start
 * (1 = first day) and calendar day ids where Monday is 1 and Sunday 7. They also filter activities
 * by day and build spinner labels for weeks and for the weekdays still free.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AbstractWeekDayActivity extends Activity implements ActionBar {

	private static final String TAG = "AbstractWeekDayActivity";
	
	protected DatabaseManager databaseManager;
	
	protected TrainingProgramDao trainingProgramDao;
	
	protected RunningShoeDao runningShoeDao;
	
	protected Week week;
	
	protected Calendar calendar = Calendar.getInstance();
	
	/**
	 * Calendar day id of the week's first day on a Monday = 1 … Sunday = 7 scale; both conversion
	 * helpers depend on it.
	 */
	protected int dayOfWeekStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView();
		databaseManager = new DatabaseManager(this);
		trainingProgramDao = new TrainingProgramDao(databaseManager);
		runningShoeDao = new RunningShoeDao(databaseManager);
		Bundle extras = getIntent().getExtras();
		int weekTemplateId = extras.getInt("weekTemplateId");
		week = trainingProgramDao.findWeekById(Integer.valueOf(weekTemplateId));
		// getInt yields 0 when the key is absent, which would put the header date one day before
		// the week start.
		int weekDayId = extras.getInt("weekDayId");
		calendar.setTime(week.getStart());
		// Calendar.DAY_OF_WEEK runs Sunday = 1 … Saturday = 7, so this shifts to Monday = 1 …
		// Sunday = 7; e.g. a Wednesday start gives 4 - 1 = 3, a Sunday start gives 7.
		dayOfWeekStart = (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) ? calendar.get(Calendar.DAY_OF_WEEK) - 1 : 7;
		Log.d(TAG, String.format("Start of the week day Id[%s]", dayOfWeekStart));
		// weekDayId is 1-based from the week start: 1 keeps the start date, 3 adds two days.
		calendar.add(Calendar.DAY_OF_MONTH, (weekDayId - 1));		
		CharSequence dateFormatted = TrainingProgramUtils.formatDate(calendar.getTime());
		String dayHeaderText = String.format("%s %s - %s", 
				getString(R.string.week), 
				week.getNumber(),
				dateFormatted);
		TextView header = (TextView) findViewById(R.id.day_header);
		header.setText(dayHeaderText);
	}

	protected void contentView() { }

	@Override
	public void onNegativeAction(View v) {
		finish();
	}
	
	public void onClickBack(View v) {
    	finish();
    }
	
	/**
	 * Returns a new list of the activities whose day id equals weekDayId, in input order; empty
	 * when none match.
	 */
	protected List<au.com.ixmelix.android.triathlon.free.domain.Activity> getActivitiesForWeekDayId(List<au.com.ixmelix.android.triathlon.free.domain.Activity> activities, Integer weekDayId) {
		List<au.com.ixmelix.android.triathlon.free.domain.Activity> result = new ArrayList<au.com.ixmelix.android.triathlon.free.domain.Activity>();
		for (au.com.ixmelix.android.triathlon.free.domain.Activity a: activities) {
			if (a.getWeekDayId().equals(weekDayId)) {
				result.add(a);
			}
		}
		return result;
	}
	
	/**
	 * Returns the day id of the first activity whose type counts as a triathlon day, or null when
	 * there is none.
	 */
	protected Integer getTriathlonDayIfExists(List<au.com.ixmelix.android.triathlon.free.domain.Activity> activities) {
		for (au.com.ixmelix.android.triathlon.free.domain.Activity a: activities) {
			if (ActivityType.isTriathlonDay(a.getType())) {
				return a.getWeekDayId();
			}
		}
		return null;
	}
	
	/**
	 * Converts a week-relative id to a calendar day id, wrapping past 7; e.g. dayOfWeekStart 3
	 * (Wednesday) and weekDayId 6 give 8, wrapped to 1 (Monday).
	 */
	protected int getWeekDayDayId(int weekDayId) {
		Integer targetWeekDayId = (dayOfWeekStart + weekDayId) - 1;
		if (targetWeekDayId > 7) {
			targetWeekDayId = targetWeekDayId - 7;
		}
		return targetWeekDayId;
	}
	
	/**
	 * Inverse of getWeekDayDayId; e.g. dayOfWeekStart 3 and calendar day 1 (Monday) give -1,
	 * wrapped to 6, the sixth day of the week.
	 */
	protected int getWeekDayOffsetDayId(int weekDayId) {
		Integer targetWeekDayId = (weekDayId - dayOfWeekStart) + 1; 
		if (targetWeekDayId < 1) {
			targetWeekDayId = targetWeekDayId + 7;
		}
		return targetWeekDayId;
	}
	
	/**
	 * Builds one label per week of the plan, "Week 1" to "Week n", where n is the plan's duration.
	 */
	protected String[] getWeeks(Integer trainingProgramId) {
		TrainingProgram plan = trainingProgramDao.findById(trainingProgramId);
		Integer duration = plan.getDuration();
		String[] options = new String[duration];
		for (int i=0; i<duration; i++) {
			options[i] = getString(R.string.week) + " " + (i + 1);
		}
		return options;
	}
	
	/**
	 * The excluded ids are week-relative, so they are first converted to calendar day ids to
	 * compare with WeekDayEnum ids; the labels come out in WeekDayEnum.values() order, not
	 * starting from the week's first day.
	 */
	protected String[] getWeekDays(List<Integer> weekDayIdToExclude) {
		List<Integer> offsetWeekDayIdsToExclude = new ArrayList<Integer>();
		for (Integer i: weekDayIdToExclude) {
			offsetWeekDayIdsToExclude.add(getWeekDayDayId(i));
		}
		String[] options = new String[7 - offsetWeekDayIdsToExclude.size()];
		int i = 0;
		for (WeekDayEnum weekDay: WeekDayEnum.values()) {
			Integer weekDayId = weekDay.getId();
			if (!offsetWeekDayIdsToExclude.contains(weekDayId)) {
				options[i] = getString(weekDay.getDescription());
				i++;
			}
		}
		return options;
	}
}
