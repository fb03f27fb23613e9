/*
 * Robolectric test of the weekly calendar screen. It seeds one week of data through the real DAOs
 * and services, then starts CalendarWeeklyActivity and reads its day views. All seeding happens
 * before the screen starts: a plan with one completed session, an off-plan run, an event result,
 * and two weight metrics on either side of the Monday boundary. Helpers build the expected week
 * title and reach each day's contents container by the day's view id. Billing state set with
 * App.buy is reset after the test.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.EventService;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

@RunWith(RobolectricTestRunner.class)
public class CalendarWeeklyTest {

    /**
     * One DatabaseManager per test instance, shared by every DAO this class creates, so all
     * inserts go through the same manager.
     */
    private final DatabaseManager db = new DatabaseManager(App.context());

    @After
    public void tearDown() {
        // Undoes the purchase made with App.buy, so later tests start without the bought plan.
        App.resetBilling();
    }

    /**
     * The current week (Monday..Sunday) shows completed plan and off-plan sessions, the event with
     * its result and body metrics, with totals; the arrows move a week, and a metric on Sunday 23:59 lies
     * in its week while one on the next Monday 00:00 does not.
     */
    @Test
    public void showsWeekLogWithTotalsAndMovesByWeek() throws Exception {
        // Start of the current week period. Everything below is placed relative to it, so the test
        // does not depend on the day it runs.
        Date monday = DateUtils.getCurrentWeekPeriod(DateUtils.today()).getStart();
        // One millisecond before Monday 00:00, the last instant of the previous Sunday. It is the
        // boundary case that must land in last week, not this one.
        Date lastSundayEvening = new Date(monday.getTime() - 1);
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        // The plan uses END with this week's Sunday (Monday + 6) as reference date. The race then
        // appears in the Sunday column checked below.
        new TrainingProgramService(App.context()).createWithTransaction(1L, StartEndEnum.END,
                DateUtils.addDays(monday, 6), "Race", null);
        TrainingProgramDao plans = new TrainingProgramDao(db);
        Integer planId = plans.findAll().get(0).getId();
        List<Activity> days = plans.findActivitiesByWeekId(plans.findWeeksByTrainingProgramId(planId).get(0).getId());
        // Marks the first activity of the plan's first returned week as done, with a duration of
        // 1h 0m 0s. It is the plan session counted in the totals.
        plans.updateCompleted(days.get(0).getId(), true);
        plans.updateActivityDetails(days.get(0).getId(), new ActivityDuration(1, 0, 0), null, null, null, null);
        // Off-plan run on Tuesday (Monday + 1), completed, 30 minutes, inserted straight through
        // OffPlanActivityDao.
        Activity jog = new Activity();
        jog.setType(ActivityType.RUN.getType());
        jog.setCompleted(true);
        jog.setEventDate(DateUtils.addDays(monday, 1));
        jog.setDuration(new ActivityDuration(0, 30, 0));
        new OffPlanActivityDao(db).insertActivity(jog);
        EventService events = new EventService(App.context());
        Event race = events.findEventByTrainingProgramId(planId);
        // An ACTUAL result with a single 25-minute run leg. It puts "Race: " on Sunday and adds
        // the third session to the totals.
        EventResult result = new EventResult();
        result.setType(EventResultType.ACTUAL);
        EventResultLeg leg = new EventResultLeg();
        leg.setActivityType(ActivityType.RUN);
        leg.setDuration(new ActivityDuration(0, 25, 0));
        result.addEventResultLeg(leg);
        race.addEventResult(result);
        events.saveOrUpdate(race);
        // The Monday 00:00 weight falls inside this week. The Sunday-evening one belongs to the
        // previous week.
        weight(monday, 70.0);
        weight(lastSundayEvening, 71.0);

        // Started only after all seeding is done, so the first render already includes it.
        CalendarWeeklyActivity calendar = App.start(CalendarWeeklyActivity.class);
        assertEquals(title(monday), text(calendar, R.id.navigation_week_name));
        assertEquals("Mon", ((TextView) calendar.findViewById(R.id.monday).findViewById(R.id.week_day)).getText());
        // Monday: the completed swim and the Monday 00:00 weight; Tuesday: the off-plan run, not the open bike.
        assertEquals(App.texts(contents(calendar, R.id.monday)).toString(), 2, contents(calendar, R.id.monday).getChildCount());
        assertTrue(App.contains(contents(calendar, R.id.monday), "70.0 kg"));
        assertEquals(1, contents(calendar, R.id.tuesday).getChildCount());
        assertTrue(App.contains(contents(calendar, R.id.sunday), "Race: "));
        assertFalse(App.contains(calendar.findViewById(R.id.sunday), "71.0"));
        // Three sessions: 1h plan session + 30m run + 25m race leg = 1h 55m. The Monday weight is
        // not counted as a session.
        assertTrue(App.texts(calendar.findViewById(R.id.day_summary)).get(0).startsWith("3 sessions in 1h 55m"));

        // The title's parent is the navigation bar. Its children 0 and 2 are the arrows either
        // side of the title, used below as back and forward.
        ViewGroup bar = (ViewGroup) calendar.findViewById(R.id.navigation_week_name).getParent();
        bar.getChildAt(0).performClick();
        assertEquals(title(DateUtils.addDays(monday, -7)), text(calendar, R.id.navigation_week_name));
        assertTrue(App.contains(contents(calendar, R.id.sunday), "71.0 kg"));
        assertFalse(App.contains(calendar.findViewById(R.id.monday), "70.0"));
        // Last week holds only the Sunday weight and no sessions, so the summary is hidden rather
        // than showing zero totals.
        assertEquals(View.GONE, calendar.findViewById(R.id.day_summary).getVisibility());
        // Forward from last week returns to the current week, and the Monday weight shows again.
        bar.getChildAt(2).performClick();
        assertEquals(title(monday), text(calendar, R.id.navigation_week_name));
        assertTrue(App.contains(contents(calendar, R.id.monday), "70.0 kg"));
    }

    /**
     * Inserts a Weight metric through BodyMetricDao at exactly the timestamp given, so boundary
     * instants such as Monday - 1 ms keep their value.
     */
    private void weight(Date date, double value) throws Exception {
        BodyMetric metric = new BodyMetric();
        metric.setType("Weight");
        metric.setEventDate(date);
        metric.setValue(value);
        metric.setValueUnit("KMS");
        new BodyMetricDao(db).insertBodyMetric(metric);
    }

    /**
     * Expected week title: the Monday and the Sunday six days later, both formatted "dd MMM yyyy"
     * and joined by " - ".
     */
    private static String title(Date monday) {
        return DateFormat.format("dd MMM yyyy", monday) + " - " + DateFormat.format("dd MMM yyyy", DateUtils.addDays(monday, 6));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each day view holds a contents group. Its child count is the number of entries shown for
     * that day.
     */
    private static ViewGroup contents(android.app.Activity activity, int day) {
        return (ViewGroup) activity.findViewById(day).findViewById(R.id.contents);
    }
}
