/*
 * Shows one week of a training program, day by day, and lets the user page through weeks, tick off
 * activities and open actions for a day. onCreate binds the views and creates the DAO and
 * services. onResume reads the program id from the launching intent, loads the program only when
 * that id differs from the one held, and picks the week containing today; fillData then rebuilds
 * every day container for the selected week. Buttons and swipes move weekSelected within
 * 1..numberOfWeeks and call fillData again, so weekSelected, numberOfWeeks and trainingProgramId
 * are the shared state every rebuild reads. Ticking a checkbox saves the completion, refreshes
 * widgets, sends a broadcast and recomputes the week totals.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.ToastMessageUtils;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.EventUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramDetailClickListener;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramDetailLongClickListener;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.ChecklistOfferingService;
import au.com.ixmelix.android.triathlon.free.service.EventService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.ActivityTotalizerService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.DisplayMode;
import au.com.ixmelix.android.view.GestureEnabledActivity;

import java.util.Date;
import java.util.List;

/**
 * Screen for one training program's weekly plan; the gesture base class hands swipes to onSwipe.
 */
public class TrainingProgramDetailActivity extends GestureEnabledActivity {

    private TrainingProgramDao trainingProgramDao;

    private SharedPreferences sharedPreferences;

    /**
     * Id of the program on screen. It stays null until onResume loads a program, and is reset to
     * null when the id from the intent matches no program; onResume compares it with the intent
     * extra to decide whether to reload.
     */
    private Integer trainingProgramId;

    private TextView trainingProgramNameTextView;

    private TextView navigationWeekTextView;

    private ImageButton navigationForwardButton;

    private ImageButton navigationBackButton;

    /**
     * One-based number of the week shown; the navigation handlers keep it between 1 and
     * numberOfWeeks.
     */
    private Integer weekSelected = 1;

    /**
     * Program length in weeks, taken from getDuration when a program loads; it is the upper bound
     * for forward navigation and the test for the final week.
     */
    private Integer numberOfWeeks = 1;

    private EventService eventService;
    
    private ActivityTotalizerService activityTotalizerService;

    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups would find
        // no views.
        setContentView(au.com.ixmelix.android.megathlon.common.R.layout.training_program_detail);

        // Every preference this screen reads comes from this private store: the week totals
        // switch, the measurement unit and the terms date.
        sharedPreferences = this.getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);
        navigationWeekTextView = (TextView) this.findViewById(au.com.ixmelix.android.megathlon.common.R.id.navigation_week_name);
        navigationForwardButton = (ImageButton) this.findViewById(au.com.ixmelix.android.megathlon.common.R.id.navigation_forward_button);
        navigationBackButton = (ImageButton) this.findViewById(au.com.ixmelix.android.megathlon.common.R.id.navigation_back_button);
        trainingProgramNameTextView = (TextView) this.findViewById(au.com.ixmelix.android.megathlon.common.R.id.training_program_name);

        trainingProgramDao = new TrainingProgramDao(new DatabaseManager(this));
        eventService = new EventService(this);
        activityTotalizerService = new ActivityTotalizerService(this);
        
        // Hint about long presses, keyed by a preference name passed to ToastMessageUtils.
        ToastMessageUtils.showMessageOnce(this, "PLAN_DETAILS_LONG_PRESS_MESSAGE_SHOWN", au.com.ixmelix.android.megathlon.common.R.string.long_press_message);

		// A missing terms date reads as 0, which is the epoch, so the 30-day test below passes for
		// it. For example, with acceptance on day D the promotion message becomes eligible once
		// today is after D plus 30 days.
		Date termsAndConditionsAcceptedDate = new Date(sharedPreferences.getLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", 0));
        if(DateUtils.today().after(DateUtils.addDays(termsAndConditionsAcceptedDate, 30))){
        	ToastMessageUtils.showMessageOnce(this, "WIDGET_TODAY_TRAINING_PLAN_MESSAGE_SHOWN", au.com.ixmelix.android.megathlon.common.R.string.today_training_plan_promotion_message);
        }
    }

    /**
     * Chooses the week to open. It returns week 1 when today is before the program start or after
     * its end; otherwise it returns the week the DAO finds for today's date. If that lookup gives
     * no week, or a week without a number, the current weekSelected is kept, which is 1 on first
     * load or the week shown for the previous program.
     */
    private Integer findCurrentWeek(TrainingProgram trainingProgram) {
        Date today = DateUtils.today();
        Integer weekNumberSelected = 1;

        if (today.before(trainingProgram.getStart()) || today.after(trainingProgram.getEnd())) {
            return weekNumberSelected;
        }

        // Reads the field trainingProgramId, so onResume must set it before calling this method.
        Week currentWeek = trainingProgramDao.findWeekByTrainingProgramIdAndDateReference(trainingProgramId, today);
        weekNumberSelected = currentWeek != null && currentWeek.getNumber() != null ? currentWeek.getNumber() : weekSelected;

        return weekNumberSelected;
    }

    @Override
        protected void onSwipe(int swipePressed) {
        // 3: swipe left (next week), 4: swipe right (previous week)
        switch (swipePressed) {
        case SWIPE_LEFT:
            // The swipe handlers pass a null view because the navigation methods never read their
            // View argument.
            onNavigationClickForward(null);
            return;
        case SWIPE_RIGHT:
            onNavigationClickBack(null);
            return;
        }
    }

    @Override
        protected void onResume() {
        super.onResume();

        Bundle bundle = getIntent().getExtras();

        // getInt returns 0 when the "id" extra is absent, so 0 means no program was passed, and
        // the screen only refreshes with the state it already holds.
        if (bundle != null && bundle.getInt("id") != 0) {
            Integer newTrainingProgramId = bundle.getInt("id");

            // Reloading only when the id is new keeps the user's selected week when the screen
            // resumes for the same program, for example after returning from another screen.
            if (!newTrainingProgramId.equals(trainingProgramId)) {
                trainingProgramId = newTrainingProgramId;
                TrainingProgram trainingProgram = trainingProgramDao.findById(trainingProgramId);
                // For an unknown or deleted program, the screen goes back to the program list and
                // skips fillData. The id is forgotten, so coming back here does the same again.
                if (trainingProgram == null || trainingProgram.getId() == null) {
                    trainingProgramId = null;
                    startActivity(new Intent(this, TrainingProgramActivity.class));
                    return;
                }
                numberOfWeeks = trainingProgram.getDuration();
                trainingProgramNameTextView.setText(trainingProgram.getName());
                // The week is chosen before setNavigationImageButtons so that the arrows match it.
                weekSelected = findCurrentWeek(trainingProgram);
                setNavigationImageButtons();
            }
        }

        // Runs on every resume, even without a new id, so changes saved elsewhere appear when the
        // user comes back.
        fillData(weekSelected);
    }

    @SuppressLint("InflateParams")
        private void fillData(Integer weekSelected) {
        // Today as a formatted string; each day's date is formatted the same way and compared with
        // it to mark the current day.
        CharSequence todayFormatted = TrainingProgramUtils.formatDate(DateUtils.today());
        Week week = trainingProgramDao.findWeekByTrainingProgramIdAndWeekNumber(trainingProgramId, weekSelected);
        
        // This final-week check reads the fields, not the parameter; every caller passes the
        // field, so the two agree. The checklist is offered only while the last week is shown and
        // today falls within that week's dates.
        if(this.weekSelected == this.numberOfWeeks && DateUtils.between(DateUtils.today(), week.getStart(), week.getEnd())) {
    		new ChecklistOfferingService(this).offerChecklist();
    	}
        
        // Final so that the checkbox listeners created below can reload this week's activities.
        final Integer weekId = week.getId();
        
        String weekNameRes = week.getName();
        // The stored week name goes through StringResources to get the text shown. A blank result
        // gives a label of just "Week N"; otherwise the label is "Week N - name".
        String weekName = StringResources.getString(this, weekNameRes);
        
        if(StringUtils.isNotBlank(weekName)) {
        	navigationWeekTextView.setText(String.format("%s %s - %s", getString(au.com.ixmelix.android.megathlon.common.R.string.week), weekSelected, weekName));
        } else {
        	navigationWeekTextView.setText(String.format("%s %s", getString(au.com.ixmelix.android.megathlon.common.R.string.week), weekSelected));
        }
        
        // The containers must be emptied first, because the per-day code below builds a header
        // only when a container has no child; without this, old tables would collect the new rows.
        removeAllChildrenFromWeekContainers();
                
        Integer weekDayId;
        List<Activity> activities = trainingProgramDao.findActivitiesByWeekId(weekId);
        
        // Attaching events here, before totalize, means both the totals and the triathlon-day rows
        // below use activities that already have their event set.
        attachTriathlonDayEvent(activities);
        
        // The totals switch counts as on when the preference was never saved.
        if(sharedPreferences.getBoolean("SHOW_WEEK_TOTALS", Boolean.TRUE)){
			activityTotalizerService.addTotalRecord(this, au.com.ixmelix.android.megathlon.common.R.id.day_summary, activityTotalizerService.totalize(activities), DisplayMode.BASIC);
        } else {
        	findViewById(au.com.ixmelix.android.megathlon.common.R.id.day_summary).setVisibility(View.GONE);
        }
        
        for (final Activity activity : activities) {
            weekDayId = activity.getWeekDayId();

            LinearLayout ll = (LinearLayout) this.findViewById(WeekDayEnum.getById(weekDayId).getResourceId());
            
            // The listeners are set again for every activity of a day, and the last one set wins;
            // all of them carry the same program, week and day.
            ll.setOnClickListener(new TrainingProgramDetailClickListener(TrainingProgramDetailActivity.this, trainingProgramId, weekId,
                    weekDayId));
            ll.setOnLongClickListener(new TrainingProgramDetailLongClickListener(TrainingProgramDetailActivity.this, trainingProgramId, week,
                    weekDayId));
            
            // Child 0 is the day table when this day already had an activity earlier in this pass;
            // null means this is the day's first activity.
            TableLayout layout = (TableLayout) ll.getChildAt(0);
            if (layout == null) {
                layout = new TableLayout(this);
                // Column 2 is the third cell of an activity row (checkbox, icon, description), so
                // the description takes up the spare width.
                layout.setColumnStretchable(2, true);
                ll.addView(layout);

                TableRow tr = new TableRow(this);
                tr.setGravity(Gravity.CENTER_VERTICAL);

                TextView tv = new TextView(this);
                // The date label spans all three activity columns.
                tv.setLayoutParams(getSpanLayoutParam(3, 1));

                // The day's date is derived from the week start and the activity's weekday id.
                CharSequence weekDayDate = TrainingProgramUtils.formatDate(TrainingProgramUtils.getWeekDayDate(week.getStart(), activity.getWeekDayId()));
                // Matching strings mean the day is today, so it is shown in red with the today
                // suffix and given focus.
                if (todayFormatted.equals(weekDayDate)) {
                    tv.setTextColor(getResources().getColor(au.com.ixmelix.android.megathlon.common.R.color.red));
                    tv.setText(weekDayDate + " (" + getString(au.com.ixmelix.android.megathlon.common.R.string.today) + ")");
                    tv.requestFocus();
                } else {
                    tv.setText(weekDayDate);
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                tr.addView(tv);

                // The more icon sits after the date, in the same header row.
                tr.addView(createViewMoreIcon(week, weekDayId));

                layout.addView(tr);

                View line = new View(this);
                // A divider that fills the width and is 1 pixel high, placed under the date
                // header.
                line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundDrawable(getResources().getDrawable(au.com.ixmelix.android.megathlon.common.R.color.grey));
                layout.addView(line);
            }

            // Each activity gets its own row below the header; any extra rows for the same
            // activity are appended after it.
            TableRow row = new TableRow(this);
            layout.addView(row);
            row.setGravity(Gravity.CENTER_VERTICAL);

            // There are three kinds: a no-training day gets one text row, a triathlon day gets
            // event rows, and every other type gets a checkbox row.
            if (ActivityType.isNoTraining(activity.getType())) {
                TextView tvDescription = new TextView(this);

                tvDescription.setText(Html.fromHtml(getString(au.com.ixmelix.android.megathlon.common.R.string.no_training_day)));
                tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                row.addView(tvDescription);

            } else if (ActivityType.isTriathlonDay(activity.getType())) {

                Event event = activity.getEvent();

                TextView tvEventName = new TextView(this);
                row.addView(tvEventName);
                tvEventName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                // With no event found for the program, only the generic bold triathlon-day label
                // is shown.
                if (event == null) {
                    tvEventName.setText(HtmlUtils.bold(getString(au.com.ixmelix.android.megathlon.common.R.string.triathlon_day)));
                } else {
                    tvEventName.setText(HtmlUtils.bold(getString(au.com.ixmelix.android.megathlon.common.R.string.event_name) + ": " + event.getName()));

                    // Each event detail goes into its own full-width row in the day table. The
                    // registered-status row is always added; the other rows are added only when
                    // their value is present.
                    layout.addView(createTableRow(event.getRegistered() ? getString(au.com.ixmelix.android.megathlon.common.R.string.registered)
                            : getString(au.com.ixmelix.android.megathlon.common.R.string.not_registered))); // Registered

                    EventResult plannedEventResult = event.getEventResultByType(EventResultType.PLANNED);
                    if (plannedEventResult != null) {
                        layout.addView(createTableRow(getString(au.com.ixmelix.android.megathlon.common.R.string.event_plan) + ": "
                                + EventUtils.buildEventResultSummary(this, plannedEventResult))); // Planned Result
                    }

                    EventResult actualEventResult = event.getEventResultByType(EventResultType.ACTUAL);
                    if (actualEventResult != null) {
                        layout.addView(createTableRow(getString(au.com.ixmelix.android.megathlon.common.R.string.event_actual) + ": "
                                + EventUtils.buildEventResultSummary(this, actualEventResult))); // Actual Result
                    }

                    if (StringUtils.isNotBlank(event.getLocation())) {
                        layout.addView(createTableRow(getString(au.com.ixmelix.android.megathlon.common.R.string.location)
                                + ": " + event.getLocation())); // Location
                    }

                    // Website
                    if (StringUtils.isNotBlank(event.getWebsite())) {
                        layout.addView(createTableRow(getString(au.com.ixmelix.android.megathlon.common.R.string.website) + ": "
                                + event.getWebsite()));
                    }
                    
                    // Comments
                    if(StringUtils.isNotBlank(event.getComments())){
                    	layout.addView(createTableRow(event.getComments()));
                    }
                }

            } else {
                CheckBox cb = new CheckBox(this);
                cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                            public void onClick(View v) {
                            // The checkbox id is the activity id set below, which tells the
                            // handler which activity to update.
                            CheckBox cb = (CheckBox) v;
                            boolean isChecked = cb.isChecked();
                            int activityId = cb.getId();
                            trainingProgramDao.updateCompleted(activityId, isChecked);

                            // Widgets and broadcast receivers are notified only after the
                            // completion has been saved.
                            WidgetUpdater.updateMyWidgets(TrainingProgramDetailActivity.this, null);
                            
                            sendBroadcast(new Intent("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE"));
                            
                        	// Totals are recomputed from a fresh DAO read so that the saved tick
                        	// is counted. The rest of the week is not rebuilt, so the details
                        	// block under an activity changes only on the next fillData.
                        	boolean showWeekTotals = sharedPreferences.getBoolean("SHOW_WEEK_TOTALS", Boolean.TRUE);
                            if(showWeekTotals){
                            	List<Activity> activities = trainingProgramDao.findActivitiesByWeekId(weekId);
                            	
                            	attachTriathlonDayEvent(activities);
                            	
                            	activityTotalizerService.addTotalRecord(TrainingProgramDetailActivity.this, au.com.ixmelix.android.megathlon.common.R.id.day_summary, activityTotalizerService.totalize(activities), DisplayMode.BASIC);
                            } else {
                            	findViewById(au.com.ixmelix.android.megathlon.common.R.id.day_summary).setVisibility(View.GONE);
                            }                           
                        }
                    });
                cb.setText("");
                // Links the checkbox to its activity for the click handler above.
                cb.setId(activity.getId());
                cb.setChecked(activity.getCompleted());
                row.addView(cb);

                ImageView image = new ImageView(this);
                image.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
                row.addView(image);

                TextView line1 = new TextView(this);
                // The measurement unit name from preferences, KMS by default, chooses the units
                // used in the description.
                String measurementUnitStr = sharedPreferences.getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
                String description = activity.getDescription(measurementUnitStr);
                // A null or blank description becomes empty so that the indexOf call below always
                // has a string to search.
                if (StringUtils.isBlank(description)) {
                    description = "";
                }
                line1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                line1.setPadding(3, 0, 0, 0);

                TableRow.LayoutParams trParams = new TableRow.LayoutParams();
                trParams.weight = 1.0f;
                line1.setLayoutParams(trParams);
                row.addView(line1);

                // Only the first "<br>" splits the text. The part before it stays in this row, and
                // the rest, which may hold further breaks, goes into a new full-width row. For
                // example, "Run 5km<br>Easy pace" gives an index of 7, a first line of "Run 5km"
                // and a second line of "Easy pace", because 7 + 4 skips the four characters of
                // "<br>". An index of 0 or -1 shows the whole text in one row.
                final int lineBreakIndex = description.indexOf("<br>");
                if (lineBreakIndex > 0) {
                    line1.setText(Html.fromHtml(description.substring(0, lineBreakIndex)));// Display the first line
                    LinearLayout layoutForAdditionalLine = new LinearLayout(this);
                    TextView additionalLine = new TextView(this);
                    additionalLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    additionalLine.setText(Html.fromHtml(description.substring(lineBreakIndex + 4)));
                    layoutForAdditionalLine.addView(additionalLine);

                    // row now refers to the new row, so the details row below is added after it.
                    row = new TableRow(this);
                    layout.addView(row);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.addView(layoutForAdditionalLine);
                    layoutForAdditionalLine.setLayoutParams(getSpanLayoutParam(3, 1));

                } else {
                    line1.setText(Html.fromHtml(description));// Display the full line
                }

                String dayDetails = ActivityUtils.buildActivitySummary(activity, this);
                String comments = activity.getComments();
                // Read-only details appear only for completed activities that have a summary or
                // comments, and each of the two lines is hidden when its own text is blank.
                if (activity.getCompleted() && (StringUtils.isNotBlank(dayDetails) || StringUtils.isNotBlank(comments))) {

                    TableRow trDetails = new TableRow(this);
                    layout.addView(trDetails);
                    trDetails.setGravity(Gravity.CENTER_VERTICAL);

                    // Inflated with no parent; the span parameters are set on it afterwards.
                    RelativeLayout rlBlock = (RelativeLayout) getLayoutInflater().inflate(
                                                                                          au.com.ixmelix.android.megathlon.common.R.layout.activity_details_read_only_block,
                                                                                          null);
                    rlBlock.setLayoutParams(getSpanLayoutParam(3, 1));

                    TextView tvLine1 = (TextView) rlBlock.findViewById(au.com.ixmelix.android.megathlon.common.R.id.line1);
                    if (StringUtils.isNotBlank(dayDetails)) {
                        tvLine1.setVisibility(View.VISIBLE);
                        tvLine1.setText(dayDetails);
                    } else {
                        tvLine1.setVisibility(View.GONE);
                    }

                    TextView tvLine2 = (TextView) rlBlock.findViewById(au.com.ixmelix.android.megathlon.common.R.id.line2);
                    if (StringUtils.isNotBlank(comments)) {
                        tvLine2.setVisibility(View.VISIBLE);
                        tvLine2.setText(comments);
                    } else {
                        tvLine2.setVisibility(View.GONE);
                    }

                    trDetails.addView(rlBlock);
                }
            }
        }
    }

    /**
     * Opens the help dialog for this screen.
     */
    public void onClickInfo(View v) {
        InformationDialog informationDialog = new InformationDialog(this, au.com.ixmelix.android.megathlon.common.R.string.plan_detail_info_title, au.com.ixmelix.android.megathlon.common.R.string.plan_detail_info);
        informationDialog.show();
    }

    /**
     * Starts the program list screen.
     */
    public void onClickBack(View v) {
        startActivity(new Intent(this, TrainingProgramActivity.class));
    }

    /**
     * Stops at week 1; the arrows are refreshed even when the week did not change.
     */
    public void onNavigationClickBack(View v) {
        if (weekSelected > 1) {
            weekSelected = weekSelected - 1;
            fillData(weekSelected);
        }
        setNavigationImageButtons();
    }

    /**
     * Stops at numberOfWeeks; for example, in a 12-week program, pressing forward on week 12
     * reloads nothing.
     */
    public void onNavigationClickForward(View v) {
        if (weekSelected < numberOfWeeks) {
            weekSelected = weekSelected + 1;
            fillData(weekSelected);
        }
        setNavigationImageButtons();
    }

    /**
     * Builds the header's more icon, which does the same as a long press on the day: its click
     * creates the long-click listener for this week and day and calls onLongClick with a null
     * view.
     */
    private RelativeLayout createViewMoreIcon(final Week week, final Integer weekDayId) {
        RelativeLayout rl = new RelativeLayout(this);
        rl.setBackgroundDrawable(getResources().getDrawable(au.com.ixmelix.android.megathlon.common.R.drawable.negative_positive_action_bar_item_selection));
        rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TrainingProgramDetailLongClickListener trainingProgramDetailLongClickListener = new TrainingProgramDetailLongClickListener(TrainingProgramDetailActivity.this, trainingProgramId, week, weekDayId);
                    trainingProgramDetailLongClickListener.onLongClick(null);
                }
            });

        ImageView image = new ImageView(this);
        image.setImageDrawable(getResources().getDrawable(au.com.ixmelix.android.megathlon.common.R.drawable.title_more_blue));

        rl.addView(image);

        return rl;
    }

    /**
     * Shows a greyed arrow at each end: forward on the last week, back on week 1. Only the images
     * change; the navigation handlers enforce the bounds themselves.
     */
    private void setNavigationImageButtons() {
        navigationForwardButton.setImageDrawable(getResources().getDrawable(
                                                                            weekSelected == numberOfWeeks ? au.com.ixmelix.android.megathlon.common.R.drawable.navigation_forward_arrow_unselectable
                                                                            : au.com.ixmelix.android.megathlon.common.R.drawable.navigation_forward_arrow));

        navigationBackButton.setImageDrawable(getResources().getDrawable(
                                                                         weekSelected == 1 ? au.com.ixmelix.android.megathlon.common.R.drawable.navigation_back_arrow_unselectable
                                                                         : au.com.ixmelix.android.megathlon.common.R.drawable.navigation_back_arrow));
    }

    /**
     * Empties the container of every WeekDayEnum value, including days that have no activities
     * this week.
     */
    private void removeAllChildrenFromWeekContainers() {
        LinearLayout ll;

        for (WeekDayEnum weekDayEnum : WeekDayEnum.values()) {
            ll = (LinearLayout) this.findViewById(weekDayEnum.getResourceId());
            ll.removeAllViews();
        }
    }

    /**
     * Row parameters spanning span columns with the given weight; callers pass 3 to cover an
     * activity row's checkbox, icon and description.
     */
    private TableRow.LayoutParams getSpanLayoutParam(int span, float weight) {
        TableRow.LayoutParams spanLayoutParam = new TableRow.LayoutParams();
        spanLayoutParam.span = span;
        spanLayoutParam.weight = weight;
        return spanLayoutParam;
    }

    /**
     * One full-width text row at the shared text size, used for the event details.
     */
    private TableRow createTableRow(String text) {
        TableRow tr = new TableRow(this);
        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        tv.setLayoutParams(getSpanLayoutParam(3, 1));
        tr.addView(tv);
        return tr;
    }
	
	/**
	 * Sets the program's event on each triathlon-day activity in the list. Each such activity runs
	 * its own lookup by program id, so all of them receive the event found for the whole program.
	 */
	private void attachTriathlonDayEvent(List<Activity> activities) {
		Event event;
		
		for (Activity activity : activities) {
            if (ActivityType.isTriathlonDay(activity.getType())) {
            	// Reads the field trainingProgramId, so it must be set before this runs.
            	event = eventService.findEventByTrainingProgramId(this.trainingProgramId);
                activity.setEvent(event);
            }
        }
	}
}
