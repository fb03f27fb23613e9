/*
 * Shows the stored training programs in an expandable list with four groups: in progress, not
 * started, completed and suspended. Each program is placed by comparing its status and start and
 * end dates with today. fillData builds the child rows first, derives the group headers from their
 * counts and installs a fresh adapter; it runs on creation and again when activityHandler receives
 * UPDATE_TRAINING_PLAN. Plan updates run on a background thread that onPrepareDialog starts while
 * a non-cancelable spinner is showing, and the reply is handled through activityHandler. Bar-icon
 * handlers move to other screens or open the share menu.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.activity.utils.ToastMessageUtils;
import au.com.ixmelix.android.common.backbutton.BackButtonManager;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.TrainingProgramSimpleExpandableListAdapter;
import au.com.ixmelix.android.megathlon.free.menu.MegathlonMenu;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.activity.ExpandableListUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramChildClickListener;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramLongClickListener;
import au.com.ixmelix.android.triathlon.free.activity.thread.TrainingProgramActivityProgressThread;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.service.RateMeService;
import au.com.ixmelix.android.triathlon.free.service.TermsAndConditionsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainingProgramActivity extends Activity {

	private static final String TAG = TrainingProgramActivity.class.getSimpleName();

	private ExpandableListView listView;

	private TrainingProgramDao trainingProgramDao;

	private MegathlonMenu megathlonMenu;

	private BackButtonManager backButtonManager;

	/**
	 * Built during construction, so it uses the looper of the thread that creates the activity.
	 * Every message first dismisses the dialog whose id is msg.what, so senders must reuse the id
	 * that showed the spinner.
	 */
	private final Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog(msg.what);
			switch (msg.what) {
			case Constants.UPDATE_TRAINING_PLAN:
				fillData();
				break;
			}
		}
	};

	/**
	 * Created in onCreateDialog and given its message in onPrepareDialog, so both callbacks work
	 * on this one instance.
	 */
	private ProgressDialog progressDialog;
	private TrainingProgramActivityProgressThread progressThread;

	/**
	 * When activity is created, then the training programs' basic information
	 * as well as running information is presented to the user.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_program);

		// Must be set before fillData, because getChildData queries it.
		trainingProgramDao = new TrainingProgramDao(new DatabaseManager(this));

		listView = (ExpandableListView) findViewById(android.R.id.list);

		fillData();

		listView.setOnChildClickListener(new TrainingProgramChildClickListener(
				this));
		listView.setOnItemLongClickListener(new TrainingProgramLongClickListener(
				this));
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Let group headers expand and collapse as usual.
				return false;
			}
		});

		// The share button gets the context menu that onClickShareBarIcon opens and that
		// onCreateContextMenu fills.
		registerForContextMenu(findViewById(R.id.share_button));

		megathlonMenu = new MegathlonMenu(this);

		backButtonManager = new BackButtonManager(this);

		ToastMessageUtils
				.showMessageOnce(this, "PLANS_LONG_PRESS_MESSAGE_SHOWN",
						R.string.long_press_message);

		new TermsAndConditionsService(this).offerTermsConditions();

		new RateMeService(this).offerRate();
	}

	/**
	 * Child lists are built before headers because each header shows its group's child count.
	 * Header maps use the key "text1" and row maps use row_id, name and duration, matched by
	 * position to the listed view ids.
	 */
	public void fillData() {

		List<? extends List<? extends Map<String, ?>>> childData = getChildData();
		List<? extends Map<String, ?>> groupData = getGroupData(childData);

		TrainingProgramSimpleExpandableListAdapter listAdapter = new TrainingProgramSimpleExpandableListAdapter(
				this, groupData, R.layout.training_program_group_header,
				new String[] { "text1" },
				new int[] { android.R.id.text1 }, childData,
				R.layout.training_program_row, new String[] {
						"row_id",
						"name",
						"duration" }, new int[] {
						R.id.row_id, R.id.name, R.id.duration });

		listView.setAdapter(listAdapter);
		// Expanding indexes 0 to 3 relies on getGroupData always returning exactly four groups.
		listView.expandGroup(0);
		listView.expandGroup(1);
		listView.expandGroup(2);
		listView.expandGroup(3);
	}

	/**
	 * Each program is checked in this order: suspended status, then start after today, then start
	 * on or before today and end on or after today, then end before today. Given non-null dates
	 * the date checks cover every case, so each program lands in exactly one list. The returned
	 * order is in progress, not started, completed, suspended, and getGroupData reads the lists by
	 * those indexes.
	 */
	private List<? extends List<? extends Map<String, ?>>> getChildData() {

		List<TrainingProgram> trainingPrograms = trainingProgramDao.findAll();
		List<Map<String, Object>> inProgressPlans = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> notStartedPlans = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> completedPlans = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> suspendedPlans = new ArrayList<Map<String, Object>>();

		Map<String, Object> datum;

		Date today = DateUtils.today();

		for (TrainingProgram trainingProgram : trainingPrograms) {

			datum = new HashMap<String, Object>();
			datum.put("row_id", trainingProgram.getId()
					.toString());
			datum.put("name",
					trainingProgram.getName());

			String duration = trainingProgram.getDuration().toString();

			// Statuses are compared by enum name, and a suspended plan goes to that group whatever
			// its dates.
			if ((TrainingProgramStatus.SUSPENDED.name()).equals(trainingProgram
					.getStatus().name())) {
				suspendedPlans.add(datum);
				datum.put("duration",
						String.format(
								getString(R.string.x_weeks_long),
								duration));
			} else if (today.before(trainingProgram.getStart())) {
				// A not-started row shows the start as day and short month, the count of days
				// until it begins, and the plan's length in weeks.
				CharSequence dateString = DateFormat.format("dd MMM",
						trainingProgram.getStart());
				Integer days = DateUtils.getDays(trainingProgram.getStart()
						.getTime() - today.getTime()).intValue();
				datum.put("duration", getString(
						R.string.not_started_message, dateString,
						days.toString(), duration));
				notStartedPlans.add(datum);
			} else if ((today.after(trainingProgram.getStart()) || today
					.equals(trainingProgram.getStart()))
					&& (today.before(trainingProgram.getEnd()) || today
							.equals(trainingProgram.getEnd()))) {
				inProgressPlans.add(datum);
				Long durationLong = today.getTime()
						- trainingProgram.getStart().getTime();
				// Weeks Completed
				Long weeksCompleted = DateUtils.getDays(durationLong).longValue() / 7;
				// The week number is counted from 1. If the elapsed span gives 0 to 6 days, 0/7+1
				// = 1 and the first-week text is shown; 13 days gives 13/7+1 = 2, shown as 2 out
				// of the plan's weeks.
				weeksCompleted = weeksCompleted + 1;
				if (weeksCompleted == 1) {
					datum.put("duration",
							getString(R.string.first_week_of_training,
									duration));
				} else {
					datum.put("duration",
							getString(R.string.x_out_of_y_weeks_completed,
									weeksCompleted, duration));
				}
			} else if (today.after(trainingProgram.getEnd())) {
				completedPlans.add(datum);
				datum.put("duration",
						String.format(
								getString(R.string.x_weeks_long),
								duration));
			}
		}

		// The order of these four adds fixes group positions for getGroupData and for the
		// expandGroup calls in fillData.
		List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();
		childData.add(inProgressPlans);
		childData.add(notStartedPlans);
		childData.add(completedPlans);
		childData.add(suspendedPlans);

		return childData;
	}

	/**
	 * Expects exactly four child lists in getChildData's order. For example, two in-progress plans
	 * put 2 into the in_progress_n format for the first header.
	 */
	private List<? extends Map<String, ?>> getGroupData(
			List<? extends List<? extends Map<String, ?>>> childData) {

		List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();

		groupData.add(ExpandableListUtils.createGroupDatum(String.format(
				getString(R.string.in_progress_n), childData.get(0).size())));
		groupData.add(ExpandableListUtils.createGroupDatum(String.format(
				getString(R.string.not_started_n), childData.get(1).size())));
		groupData.add(ExpandableListUtils.createGroupDatum(String.format(
				getString(R.string.completed_n), childData.get(2).size())));
		groupData.add(ExpandableListUtils.createGroupDatum(String.format(
				getString(R.string.suspended_n), childData.get(3).size())));

		return groupData;
	}

	/**
	 * The id is ignored, so every dialog id gets the same indeterminate spinner. Activity caches
	 * the dialog per id, which means onPrepareDialog, not this method, runs on each later show.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		progressDialog = new ProgressDialog(TrainingProgramActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	@Override
	protected void onPrepareDialog(int actionId, Dialog dialog, Bundle bundle) {

		// A missing flag reads as true, so background work starts only when the caller passes
		// requestProcessed set to false.
		boolean requestProcessed = bundle.getBoolean("requestProcessed", true);

		/*
		 * Start the work only if the request has not been processed yet.
		 */
		if (requestProcessed)
			return;

		switch (actionId) {
		case Constants.UPDATE_TRAINING_PLAN:
			progressDialog
					.setMessage(getString(R.string.updating_plan_message));
			break;
		}

		// activityHandler dismisses the dialog named by msg.what, so the thread's reply must carry
		// this actionId or the spinner stays open.
		progressThread = new TrainingProgramActivityProgressThread(
				activityHandler, actionId, bundle, this);
		progressThread.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		megathlonMenu.inflateMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The chosen share option is handled by MegathlonMenu with the email_text array.
		return megathlonMenu.selectOption(item, R.array.email_text);
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour is not called; BackButtonManager decides what happens.
		backButtonManager.onBackPressed();
	}

	public void onClickInfo(View v) {
		InformationDialog infoDialog = new InformationDialog(this,
				R.string.plans_info_title, R.string.plans_info);
		infoDialog.show();
	}

	public void onClickTemplateBarIcon(View v) {
		// The template screen's class is looked up by name through ResourcesUtils instead of being
		// referenced directly.
		Intent templateIntent = new Intent(this,
				ResourcesUtils.getClazz(
						"TrainingProgramTemplateActivity", this));
		startActivity(templateIntent);
	}

	public void onClickProgramBarIcon(View v) {
		// Already in the plans screen.
	}

	public void onClickCalendarBarIcon(View v) {
		Intent calendarIntent = new Intent(this, CalendarWeeklyActivity.class);
		startActivity(calendarIntent);
	}

	public void onClickToolBarIcon(View v) {
		Intent toolsIntent = new Intent(this, ToolsActivity.class);
		startActivity(toolsIntent);
	}

	public void onClickShareBarIcon(View v) {
		// Opens the context menu registered on the share button in onCreate.
		openContextMenu(v);
	}

	public void onClickSettingsBarIcon(View v) {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}

	/**
	 * Shows the options for the training program whose id is held in the
	 * view's tag.
	 */
	public void onViewMore(View view) {
		// The tag must hold the program id as a numeric String; any other tag makes
		// Integer.valueOf throw NumberFormatException.
		Integer trainingProgramId = Integer.valueOf(((String) view
				.getTag()));
		if (trainingProgramId != null) {
			Log.d(TAG, String.format(
					"Showing options for [trainingProgramTemplateId=%s]",
					trainingProgramId));
			TrainingProgramLongClickListener trainingProgramLongClickListener = new TrainingProgramLongClickListener(
					this);
			// Reuses the long-click listener's options, so this view offers the same choices as a
			// long press on a row.
			trainingProgramLongClickListener.showOptions(trainingProgramId);
		}
	}
}
