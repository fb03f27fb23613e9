/*
 * Base for the screens that work on one day of a template week. onCreate calls the subclass's
 * contentView first, then creates the DatabaseManager and template DAO that subclasses use, and
 * starts with the positive action disabled. Helpers find the weekday of a triathlon-day activity,
 * build weekday labels with some days left out, and build numbered week labels for a template's
 * duration.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTemplateWeekDayActivity extends Activity implements ActionBar {

	protected DatabaseManager databaseManager;
	protected TrainingProgramTemplateDao trainingProgramTemplateDao;
	protected NegativePositiveActionBar actionBar;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findViewById, because the action bar is looked up in the layout the
		// subclass sets here.
		contentView();
		
		databaseManager = new DatabaseManager(this);
		trainingProgramTemplateDao = new TrainingProgramTemplateDao(databaseManager);

		actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
		actionBar.setPositiveActionEnabled(false);
	}

	protected abstract void contentView();
	
	/**
	 * Returns the weekday id of the first activity whose type is a triathlon day, or null when the
	 * list is empty or has none.
	 */
	protected Integer getTriathlonDayIfExists(List<ActivityTemplate> activities) {
		Integer weekDayId = null;
		for (ActivityTemplate a : activities) {
			if (ActivityType.isTriathlonDay(a.getType())) {
				weekDayId = a.getWeekDayId();
				break;
			}
		}
		return weekDayId;
	}

	/* (non-Javadoc)
	 * @see au.com.ixmelix.android.actionbar.ActionBar#onNegativeAction(android.view.View)
	 */
	@Override
	public void onNegativeAction(View view) {
		finish();
	}
	
	protected String[] getWeekDays(List<Integer> weekDayIdToExclude) {
		List<Integer> offsetWeekDayIdsToExclude = new ArrayList<Integer>();
		for (Integer i : weekDayIdToExclude) {
			offsetWeekDayIdsToExclude.add(i);
		}

		// The array is sized as seven minus the number of excluded ids and filled in WeekDayEnum
		// order. Example: excluding ids [1, 3] gives five slots holding the descriptions of the
		// remaining days.
		int capacity = 7 - offsetWeekDayIdsToExclude.size();
		String[] options = new String[capacity];
		int i = 0;
		for (WeekDayEnum weekDay : WeekDayEnum.values()) {
			Integer weekDayId = weekDay.getId();
			if (!offsetWeekDayIdsToExclude.contains(weekDayId)) {
				options[i] = getString(weekDay.getDescription());
				i++;
			} 
		}

		return options;
	}
	
	protected String[] getWeeks(Integer trainingProgramTemplateId) {
		TrainingProgramTemplate template = trainingProgramTemplateDao.findById(trainingProgramTemplateId);
		Integer duration = template.getDuration();
		
		// One label per week of the template, numbered from 1. Example: a duration of 3 gives the
		// week string followed by " 1", " 2" and " 3".
		String[] options = new String[duration];
		for (int i = 0; i < duration; i++) {
			int display = i+1;
			options[i] = getString(R.string.week) + " " + display; 
		}
		
		return options;
	}
}
