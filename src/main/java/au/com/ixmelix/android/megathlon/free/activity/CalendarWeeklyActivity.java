/*
 * Shows one week of calendar events as seven day blocks, with an optional totals row, and moves
 * between weeks by buttons or swipes. On its first run, onResume picks the current week. Every
 * redraw goes through fillData, which rebuilds each day block from the events that CalendarService
 * returns for the period. The navigation methods shift the shared currentDatePeriod in place by
 * seven days and then refill, so they rely on onResume having set it first. The share button opens
 * a context menu whose items and actions come from MegathlonMenu, and the other bar buttons start
 * other screens.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import au.com.ixmelix.android.activity.domain.DatePeriod;
import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.common.backbutton.BackButtonManager;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.menu.MegathlonMenu;
import au.com.ixmelix.android.triathlon.free.activity.BodyMetricUtils;
import au.com.ixmelix.android.triathlon.free.activity.OffPlanActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.CalendarWeeklyClickListener;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;
import au.com.ixmelix.android.triathlon.free.service.CalendarService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.ActivityTotalizerService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.DisplayMode;
import au.com.ixmelix.android.view.GestureEnabledActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CalendarWeeklyActivity extends GestureEnabledActivity {
	private static final String TAG = "CalendarWeeklyActivity";
	
	private CalendarService calendarService;
	private ActivityTotalizerService activityTotalizerService;
	/**
	 * Week on display. It is kept across resumes, so returning to the screen stays on the last
	 * week viewed, and the navigation methods change it in place.
	 */
	private DatePeriod currentDatePeriod;
	private MegathlonMenu megathlonMenu;
	private BackButtonManager backButtonManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_weekly_screen);
		calendarService = new CalendarService(this);
		activityTotalizerService = new ActivityTotalizerService(this);
		// Gives the share button the context menu that onClickShareBarIcon opens.
		registerForContextMenu(findViewById(R.id.share_button));
		megathlonMenu = new MegathlonMenu(this);
		backButtonManager = new BackButtonManager(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the first resume chooses the current week; later resumes redraw whichever week was
		// being viewed.
		if (currentDatePeriod==null) {
			currentDatePeriod = DateUtils.getCurrentWeekPeriod(DateUtils.today());
		}
		fillData(currentDatePeriod);
	}
	
	protected void fillData(DatePeriod weekPeriod) {
		Log.d(TAG, String.format("Filling calendar data for week [start=%tc, end=%tc]", 
				weekPeriod.getStart(), weekPeriod.getEnd()));
		
		// Title
		TextViewUtils.setText(this, R.id.navigation_week_name, 
				DateFormat.format("dd MMM yyyy", weekPeriod.getStart())+" - "+DateFormat.format("dd MMM yyyy", weekPeriod.getEnd()));
		
		List<CalendarEvent> events = calendarService.findEventsForWeekPeriod(weekPeriod);
		// The totals row is shown unless the preference is set to false; if the preference is
		// absent, it is shown.
		boolean showWeekTotals = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE).getBoolean("SHOW_WEEK_TOTALS", true);
		if (showWeekTotals) activityTotalizerService.addTotalRecord(this, R.id.day_summary, activityTotalizerService.totalize(events), DisplayMode.BASIC);
		else findViewById(R.id.day_summary).setVisibility(View.GONE);

		for (WeekDayEnum weekDay : WeekDayEnum.values()) {
			// Day ids count from 1, so id 1 maps to the period start and id 3 maps to two days
			// after it.
			Date weekDayDate = DateUtils.addDays(weekPeriod.getStart(), weekDay.getId()-1);
			LinearLayout container = (LinearLayout)findViewById(weekDay.getResourceId());
			// fillData runs on every resume and week change, so without this clear the day blocks
			// would pile up in the container.
			container.removeAllViews();
			// Because a root is given, inflate attaches the block to container and returns the
			// container itself, so the lookups below search the views just added.
			LinearLayout calendarWeeklyDayBlock = (LinearLayout)getLayoutInflater().inflate(R.layout.calendar_weekly_day_block, container);
			TextViewUtils.setText(calendarWeeklyDayBlock, R.id.date, DateFormat.format("dd", weekDayDate));
			TextViewUtils.setText(calendarWeeklyDayBlock, R.id.week_day, DateFormat.format("EEE", weekDayDate));
			TextViewUtils.setText(calendarWeeklyDayBlock, R.id.month, DateFormat.format("MMM", weekDayDate));
			
			// Loop over the calendar events and add the corresponding view
			LinearLayout contents = (LinearLayout)calendarWeeklyDayBlock.findViewById(R.id.contents);
			int numberOffPlanActivities = 0;
            // Starts with every metric type, and each metric recorded on this day removes its
            // type, so a non-empty list means some type is still unrecorded that day.
            List<String> bodyMetricTypes = new ArrayList<String>(Arrays.asList(BodyMetricType.findAll()));
			// Every event of the week is scanned once for each of the seven days, and only those
			// on the same date are kept.
			for (CalendarEvent event : events) {
				Date eventDate = event.getEventDate();				
				if (DateUtils.isSameDate(weekDayDate, eventDate)) {
		            if (event instanceof BodyMetric) {
		                bodyMetricTypes.remove(((BodyMetric)event).getType());
		                contents.addView(BodyMetricUtils.createDescriptionView(this, event));
		            }else{
		                contents.addView(OffPlanActivityUtils.createDescriptionView(this, event));	                    
		                // Only unplanned events that are not body metrics count as off-plan.
		                if (!event.isPlanned()) numberOffPlanActivities++;
		            }					
				}
			}
			// The listener gets this day's date, its off-plan count, and whether any body metric
			// type is still left to record.
			container.setOnClickListener(new CalendarWeeklyClickListener(this, weekDayDate, numberOffPlanActivities, bodyMetricTypes.size()>0));
		}
	}
	
	@Override
	protected void onSwipe(int swipe) {
		// A left swipe goes to the next week and a right swipe to the previous one; any other
		// value is ignored.
		switch (swipe) {
		case SWIPE_LEFT:
			onNavigationClickForward(null);
			break;
		case SWIPE_RIGHT:
			onNavigationClickBack(null);
			break;
		}
	}

	// --------------------------------------------------------------------------------
	// Logic
	// --------------------------------------------------------------------------------
	
	/**
	 * Click on back navigation for previous week
	 * @param v
	 */
	public void onNavigationClickBack(View v) {
		// Both ends move by the same seven days, so the period keeps its length; the object is
		// changed in place, not replaced.
		currentDatePeriod.setStart(DateUtils.addDays(currentDatePeriod.getStart(), -7));
		currentDatePeriod.setEnd(DateUtils.addDays(currentDatePeriod.getEnd(), -7));
		fillData(currentDatePeriod);
	}
	
	/**
	 * Click on forward navigation to next week
	 * @param v
	 */
	public void onNavigationClickForward(View v) {
		currentDatePeriod.setStart(DateUtils.addDays(currentDatePeriod.getStart(), 7));
		currentDatePeriod.setEnd(DateUtils.addDays(currentDatePeriod.getEnd(), 7));
		fillData(currentDatePeriod);
	}
	
	// --------------------------------------------------------------------------------
	// Menu
	// --------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		megathlonMenu.inflateMenu(menu);
	} 
	
	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// MegathlonMenu handles the choice and is given the email text array resource.
		return megathlonMenu.selectOption(item, R.array.email_text);
	}
	
	@Override
	public void onBackPressed() {
		backButtonManager.onBackPressed();
	}
	
	// --------------------------------------------------------------------------------
	// Buttons
	// --------------------------------------------------------------------------------
	public void onClickInfo(View v) {
		new InformationDialog(this, R.string.calendar_info_title, R.string.calendar_info).show();
	}
	public void onClickTemplateBarIcon(View v) {
		// The template screen class is looked up by name at run time rather than referenced
		// directly.
		startActivity(new Intent(this, ResourcesUtils.getClazz("TrainingProgramTemplateActivity", this)));
	}
	public void onClickCalendarBarIcon(View v) {
		// do nothing
	}
	public void onClickProgramBarIcon(View v) {
		startActivity(new Intent(this, TrainingProgramActivity.class));
	}
	public void onClickToolBarIcon(View v) {
		startActivity(new Intent(this, ToolsActivity.class));
	}
	public void onClickShareBarIcon(View v) {
		// Opens the context menu that onCreate registered on the share button.
		openContextMenu(v);
	}
	public void onClickSettingsBarIcon(View v) {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
