/*
 * Robolectric tests of the plans list and the actions it offers on a plan: grouping by status,
 * week and day counts, opening, updating, suspending, resuming and deleting a plan, and the
 * summary report. Each test builds plans with plan(), which calls
 * TrainingProgramService.createWithTransaction on a user template made in setUp after the blank
 * template is bought. It then opens TrainingProgramActivity and drives its ExpandableListView
 * through adapter-built views. Dates are local midnights in the default time zone, which one test
 * swaps for a SimpleTimeZone with daylight saving. tearDown restores the zone saved at class load
 * and resets billing.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.exporter.PlanExporterOptionsActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.service.EventService;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateContext;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateService;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    /**
     * The zone in force when the class loads. tearDown puts it back, so the daylight-saving zone
     * set in one test does not carry into the others.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private TrainingProgramDao dao;
    private TrainingProgramService service;
    private EventService events;
    /**
     * Id of the 3-week template built in setUp, used by plan() when no template is passed.
     */
    private int template;

    /** Plans come from a 3-week template made from the bought blank template. */
    @Before
    public void setUp() {
        dao = new TrainingProgramDao(new DatabaseManager(App.context()));
        service = new TrainingProgramService(App.context());
        events = new EventService(App.context());
        // The blank template is bought first, then template() creates the 3-week user template the
        // plans are built from.
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        template = template(3);
    }

    @After
    public void tearDown() {
        App.resetBilling();
        TimeZone.setDefault(ZONE);
    }

    /** Plans grouped In progress / Not started / Completed / Suspended with their texts; a tap opens the plan. */
    @Test
    public void groupsPlansByStatusAndOpensOne() {
        // One plan per status: one started a week ago, one starting in 10 days, one that ended
        // long ago, and one set to SUSPENDED right after creation.
        plan("Current plan", StartEndEnum.START, day(-7));
        int future = plan("Future plan", StartEndEnum.START, day(10));
        plan("Past plan", StartEndEnum.END, date(2020, 3, 1));
        service.updatePlanStatus(plan("Paused plan", StartEndEnum.START, day(0)), TrainingProgramStatus.SUSPENDED);

        TrainingProgramActivity plans = plans(true);
        ExpandableListView list = list(plans);
        assertEquals(Arrays.asList("In progress (1)", "Not started (1)", "Completed (1)", "Suspended (1)"), groups(list));
        // Started 7 days ago in a 3-week plan, so today falls in week 2.
        assertEquals(Arrays.asList("Current plan", "Week 2 of 3"), row(list, 0, 0).subList(0, 2));
        // Expected text for a plan 10 days out: its start as "dd MMM", the day count, and the
        // length in weeks.
        String starts = "Starts on " + DateFormat.format("dd MMM", day(10)) + ", in 10 days. 3 weeks long";
        assertEquals(Arrays.asList("Future plan", starts), row(list, 1, 0).subList(0, 2));
        assertEquals(Arrays.asList("Past plan", "3 weeks long"), row(list, 2, 0).subList(0, 2));
        assertEquals(Arrays.asList("Paused plan", "3 weeks long"), row(list, 3, 0).subList(0, 2));

        // Tapping the row starts the detail screen with the plan id as the int extra "id". The
        // default of -1 makes a missing extra fail the check.
        App.clickChild(list, "Future plan");
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(TrainingProgramDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(future, next.getIntExtra("id", -1));
    }

    /** Week and day counts are calendar days, also when daylight saving starts in between. */
    @Test
    public void countsWeeksAndDaysAcrossDaylightSaving() {
        // Daylight saving began 3 days ago and runs 100 days on, so the clock shifts between the
        // plan's start 7 days ago and today. The count must still read Week 2 of 3.
        daylightSaving(-3, 100);
        plan("Started", StartEndEnum.START, day(-7));
        assertEquals("Week 2 of 3", App.texts(find(list(plans(true)), "Started")).get(1));

        // Daylight saving now ended 3 days ago and starts again in 3 days, inside the 10 days
        // before the plan starts. The count must still say 10 days. plans(false) skips the terms
        // step the first start in this test went through.
        daylightSaving(3, -3);
        plan("Later", StartEndEnum.START, day(10));
        String starts = "Starts on " + DateFormat.format("dd MMM", day(10)) + ", in 10 days. 3 weeks long";
        assertEquals(starts, App.texts(find(list(plans(false)), "Later")).get(1));
    }

    /** Options (long-press and "more") view, export and report open their screens with the plan id. */
    @Test
    public void optionsOpenPlanScreensWithItsId() {
        int id = plan("My plan", StartEndEnum.START, day(0));
        TrainingProgramActivity plans = plans(true);
        ExpandableListView list = list(plans);
        // A long-press on the first plan row opens the options dialog titled with the plan name,
        // whose first item is View plan.
        list.getOnItemLongClickListener().onItemLongClick(list, child(list, 0, 0), 1, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("My plan", shadowOf(options).getTitle().toString());
        assertEquals("View plan", options.getListView().getAdapter().getItem(0).toString());
        // Expected screen per option position. Positions 1 to 3 open dialogs, as the tests below
        // show, so only 0, 4 and 5 are checked for a started activity carrying the plan id.
        String[] screens = {TrainingProgramDetailActivity.class.getName(), null, null, null,
                PlanExporterOptionsActivity.class.getName(), TrainingProgramSummaryReportActivity.class.getName()};
        for (int item : new int[] {0, 4, 5}) {
            options(list, "My plan").getListView().performItemClick(null, item, item);
            Intent next = shadowOf(plans).getNextStartedActivity();
            assertEquals(screens[item], next.getComponent().getClassName());
            assertEquals(id, next.getIntExtra("id", -1));
        }
    }

    /** Update: the form moves name, dates, weeks and the event to the new race day (worker id 2). */
    @Test
    public void updatePlanMovesDatesWeeksAndEvent() throws Exception {
        // Plan starting on a fixed date. Item 1 of its options opens the update form.
        int id = plan("Old plan", StartEndEnum.START, date(2031, 3, 3));
        TrainingProgramActivity plans = plans(true);
        options(list(plans), "Old plan").getListView().performItemClick(null, 1, 1);
        Dialog form = App.dialog();
        EditText name = (EditText) form.findViewById(R.id.plan_name_edit_text);
        assertEquals("Old plan", name.getText().toString());
        name.setText("New plan");
        ((EditText) form.findViewById(R.id.event_name_edit_text)).setText("City tri");
        // Switches to END and sets the picker to 13 June. DatePicker months are zero-based
        // (Calendar.JUNE) while date() takes 1-based months, so date(2032, 6, 13) is the same day.
        form.findViewById(R.id.end_radio).performClick();
        ((DatePicker) form.findViewById(R.id.reference_date_picker)).updateDate(2032, Calendar.JUNE, 13);
        form.findViewById(R.id.positive_action_button).performClick();
        // Waits for App's workers before reading the database, since the checks below read what
        // the save wrote.
        App.waitForWorkers();

        TrainingProgram plan = dao.findById(id);
        assertEquals("New plan", plan.getName());
        // A race day of 13 June with END gives an end of 14 June and a start 21 days earlier, on
        // 24 May. The three weeks start 24 May, 31 May and 7 June, and the event moves to the race
        // day.
        assertEquals(date(2032, 5, 24), plan.getStart());
        assertEquals(date(2032, 6, 14), plan.getEnd());
        List<Week> weeks = dao.findWeeksByTrainingProgramId(id);
        assertEquals(date(2032, 5, 24), weeks.get(0).getStart());
        assertEquals(date(2032, 6, 7), weeks.get(2).getStart());
        Event event = events.findEventByTrainingProgramId(id);
        assertEquals("City tri", event.getName());
        assertEquals(date(2032, 6, 13), event.getEventDate());
        // After the save the list shows the new name in group 1, and the form is closed.
        assertEquals("New plan", row(list(plans), 1, 0).get(0));
        assertNull(App.dialog());
    }

    /** Suspend / resume: the status dialog writes the status, says so and regroups the plan. */
    @Test
    public void suspendsAndResumesPlan() {
        int id = plan("My plan", StartEndEnum.START, day(0));
        TrainingProgramActivity plans = plans(true);
        // Each step gives the option label at position 2, the resulting status name, the toast
        // text, and the group the plan moves to. Suspending turns the option into Resume plan for
        // the second step.
        String[][] steps = {{"Suspend plan", "SUSPENDED", "Plan suspended.", "Suspended (1)"},
                {"Resume plan", "ACTIVE", "Plan resumed.", "In progress (1)"}};
        for (String[] step : steps) {
            // Options are reopened each step, because the label at position 2 depends on the
            // current status.
            AlertDialog options = options(list(plans), "My plan");
            assertEquals(step[0], options.getListView().getAdapter().getItem(2).toString());
            options.getListView().performItemClick(null, 2, 2);
            Dialog confirm = App.dialog();
            assertEquals(step[0], ((TextView) confirm.findViewById(R.id.positive_action_button)).getText().toString());
            confirm.findViewById(R.id.positive_action_button).performClick();
            assertEquals(step[1], dao.findById(id).getStatus().name());
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertTrue(groups(list(plans)).contains(step[3]));
        }
    }

    /** Delete: plan, weeks and activities go; the event only when "also delete event details" is ticked. */
    @Test
    public void deletesPlanWithOrWithoutEvent() {
        int keep = plan("Keep event", StartEndEnum.START, day(20));
        int drop = plan("Drop event", StartEndEnum.START, day(30));
        // The first week of the kept plan has activities before the delete, so the empty check
        // later shows they were removed.
        int week = dao.findWeeksByTrainingProgramId(keep).get(0).getId();
        assertFalse(dao.findActivitiesByWeekId(week).isEmpty());
        TrainingProgramActivity plans = plans(true);

        for (String name : new String[] {"Keep event", "Drop event"}) {
            options(list(plans), name).getListView().performItemClick(null, 3, 3);
            Dialog confirm = App.dialog();
            CheckBox alsoEvent = (CheckBox) confirm.findViewById(R.id.delete_event_details_checkbox);
            assertEquals(View.VISIBLE, alsoEvent.getVisibility());
            assertFalse(alsoEvent.isChecked());
            // Only for Drop event is the also-delete-event box ticked, so its event goes while
            // Keep event's stays.
            if (name.startsWith("Drop")) alsoEvent.performClick();
            confirm.findViewById(R.id.positive_action_button).performClick();
            assertEquals("Plan deleted.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dao.findAll().isEmpty());
        assertTrue(dao.findWeeksByTrainingProgramId(keep).isEmpty());
        assertTrue(dao.findActivitiesByWeekId(week).isEmpty());
        assertNotNull(events.findEventByTrainingProgramId(keep));
        assertNull(events.findEventByTrainingProgramId(drop));
        // Both plans were Not started. After the delete the group is still listed, with a count of
        // 0.
        assertEquals("Not started (0)", groups(list(plans)).get(1));
    }

    /** Summary report: per-week and total distances and times of completed sessions; totals on top for long plans. */
    @Test
    public void summaryReportTotalsCompletedSessions() {
        // A 9-week plan, so the report is long enough to show the totals above the weeks as well
        // as below.
        int id = plan("Long plan", StartEndEnum.START, date(2031, 3, 3), template(9));
        List<Week> weeks = dao.findWeeksByTrainingProgramId(id);
        // Week 1: swim 1.5 km in 30 min and run 5.0 km in 25 min. Week 2: run 3.0 km in 20 min and
        // an unfinished 20 km, 40 min bike, which the report leaves out.
        session(weeks.get(0), ActivityType.SWIM, true, 1.5, 30);
        session(weeks.get(0), ActivityType.RUN, true, 5.0, 25);
        session(weeks.get(1), ActivityType.RUN, true, 3.0, 20);
        session(weeks.get(1), ActivityType.BIKE, false, 20.0, 40);
        TrainingProgramActivity plans = plans(true);
        options(list(plans), "Long plan").getListView().performItemClick(null, 5, 5);
        TrainingProgramSummaryReportActivity report = App.start(TrainingProgramSummaryReportActivity.class,
                shadowOf(plans).getNextStartedActivity());

        assertEquals("Long plan", ((TextView) report.findViewById(R.id.plan_summary_report)).getText().toString());
        assertEquals("kms", ((TextView) report.findViewById(R.id.run_kms_label)).getText().toString());
        ViewGroup table = (ViewGroup) report.findViewById(R.id.results_table);
        // Two header rows, a totals row, nine week rows and a closing totals row: 13 children.
        assertEquals(2 + 1 + 9 + 1, table.getChildCount());
        // week, swim km/time, cycle km/time, run km/time, weights sessions/time, total time
        List<String> totals = Arrays.asList("", "1.5", "0:30:00", "", "", "8.0", "0:45:00", "0", "", "1:15:00");
        assertEquals(totals, App.texts(table.getChildAt(2)));
        assertEquals(Arrays.asList("1", "1.5", "0:30:00", "", "", "5.0", "0:25:00", "0", "", "0:55:00"), App.texts(table.getChildAt(3)));
        assertEquals(Arrays.asList("2", "", "", "", "", "3.0", "0:20:00", "0", "", "0:20:00"), App.texts(table.getChildAt(4)));
        // Week 3 has no sessions, and its last column shows "No data".
        assertEquals("No data", App.texts(table.getChildAt(5)).get(9));
        // The bottom row repeats the totals shown at the top.
        assertEquals(totals, App.texts(table.getChildAt(12)));
    }

    /**
     * Builds a user template with the given number of weeks for the SPRINT_TRIATHLON event type
     * and returns its id.
     */
    private int template(int weeks) {
        TrainingTemplateContext request = new TrainingTemplateContext();
        request.setName("Own " + weeks);
        request.setDescription("Own template");
        request.setDuration(weeks);
        request.setEventType("SPRINT_TRIATHLON");
        return new TrainingTemplateService(App.context()).create(request);
    }

    /** Creates a plan as the app's plan worker does. */
    private int plan(String name, StartEndEnum startEnd, Date date, int... fromTemplate) {
        // A template id passed as an extra argument replaces the default 3-week one, and only the
        // first extra value is used.
        long from = fromTemplate.length > 0 ? fromTemplate[0] : template;
        service.createWithTransaction(from, startEnd, date, name, null);
        // The new plan's id is looked up by name after creation. With duplicate names, the first
        // match in findAll wins.
        for (TrainingProgram plan : dao.findAll()) {
            if (plan.getName().equals(name)) return plan.getId();
        }
        // No plan with that name after creation stops the test here.
        throw new AssertionError(name);
    }

    /** Adds a session to a plan's week as the day's add screen does. */
    private void session(Week week, ActivityType type, boolean completed, double km, int minutes) {
        Activity activity = new Activity();
        activity.setType(type.getType());
        activity.setDescriptionMetric(type.getType());
        activity.setDescriptionImperial(type.getType());
        activity.setCompleted(completed);
        activity.setDistance(km);
        activity.setDuration(new ActivityDuration(0, minutes, 0));
        activity.setWeekTemplateId(week.getId());
        // Every session uses week day id 2, so all sessions of a week share one day.
        activity.setWeekDayId(2);
        dao.insertActivity(activity);
    }

    private static TrainingProgramActivity plans(boolean firstStart) {
        TrainingProgramActivity plans = App.start(TrainingProgramActivity.class);
        // Terms are accepted only when firstStart is true. Later starts within the same test pass
        // false.
        if (firstStart) App.acceptTerms(plans);
        return plans;
    }

    private static ExpandableListView list(TrainingProgramActivity plans) {
        return (ExpandableListView) plans.findViewById(android.R.id.list);
    }

    /** Opens the options of the named plan through its "more" icon. */
    private static AlertDialog options(ExpandableListView list, String name) {
        find(list, name).findViewById(R.id.view_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Builds a fresh child view from the adapter with no view to reuse, rather than reading
        // one already on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Name, duration text and hidden id of a plan row. */
    private static List<String> row(ExpandableListView list, int group, int child) {
        return App.texts(child(list, group, child));
    }

    /**
     * Linear search over every group and child, comparing each row's first text. Throws
     * AssertionError when no row has that name.
     */
    private static View find(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (row(list, g, c).get(0).equals(name)) return child(list, g, c);
            }
        }
        throw new AssertionError(name);
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> out = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // First text of each group header, for example "In progress (1)".
        for (int g = 0; g < adapter.getGroupCount(); g++) out.add(App.texts(adapter.getGroupView(g, true, null, list)).get(0));
        return out;
    }

    /**
     * Today plus fromToday days, rebuilt as midnight in the current default zone. Calls made after
     * a zone change therefore use the new zone.
     */
    private static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return date(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    private static Date date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // clear() drops the time fields, so the result is local midnight and two calls for the
        // same day give equal dates. The month is shifted from 1-based to Calendar's 0-based.
        date.clear();
        date.set(year, month - 1, day);
        return date.getTime();
    }

    /** Makes the default zone keep daylight saving (one hour ahead) from `from` to `to` days after today. */
    private static void daylightSaving(int from, int to) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, from);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, to);
        // Both rules use day-of-week 0, meaning an exact day of month, with 3600000 ms (01:00) as
        // the switch time and a raw offset of zero. Months come from Calendar.MONTH, already
        // zero-based as SimpleTimeZone expects. A start later than the end puts the summer period
        // across the year end.
        TimeZone.setDefault(new SimpleTimeZone(0, "DST", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
                3600000, end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
    }
}
