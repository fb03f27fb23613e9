/*
 * Robolectric tests check the two home-screen widgets, today's activities and the weekly summary,
 * against a plan created through the shop and the plan service. Before each test both providers
 * are bound to fixed widget ids, so getViewFor returns their rendered views; after each test, the
 * test-only payments are undone because paid SKUs live in static state. Plans start yesterday, so
 * today falls in week 1. DAO updates are followed by an explicit widget refresh, while a status
 * change through the service is expected to refresh both widgets by itself.
 */
package au.com.ixmelix.android.megathlon.free.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.GoogleTrainingProgramTemplateActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Any two distinct ids would serve; each is bound to one provider in placeWidgets.
     */
    private static final int TODAY = 11;
    private static final int WEEKLY = 12;
    private final TrainingProgramDao plans = new TrainingProgramDao(new DatabaseManager(App.context()));
    private ShadowAppWidgetManager widgets;

    @Before
    public void placeWidgets() {
        widgets = shadowOf(AppWidgetManager.getInstance(App.context()));
        widgets.bindAppWidgetId(TODAY, new ComponentName(App.context(), TodayActivitiesWidgetProvider.class));
        widgets.bindAppWidgetId(WEEKLY, new ComponentName(App.context(), WeeklySummaryWidgetProvider.class));
    }

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /** Creating a plan refreshes the today widget: name, week, today's activity, its done image, tap opens the plan. */
    @Test
    public void todayWidgetShowsTodaysActivitiesOfTheActivePlan() {
        TrainingProgram plan = createPlanStartedYesterday();
        View today = widgets.getViewFor(TODAY);
        assertEquals(DateFormat.format("EEE dd MMM", new Date()).toString(), text(today, R.id.full_date));
        assertEquals("Sprint plan", text(today, R.id.plan_name));
        assertTrue(text(today, R.id.plan_week), text(today, R.id.plan_week).startsWith("Week 1"));
        ViewGroup rows = (ViewGroup) today.findViewById(R.id.activities_layout);
        // One activity falls on today in this plan, a bike session, and it shows unchecked while
        // not done.
        assertEquals(1, rows.getChildCount());
        assertEquals(R.drawable.unchecked, image(rows.getChildAt(0), R.id.activity_checked_image));
        assertEquals(R.drawable.cycle_painted, image(rows.getChildAt(0), R.id.activity_type_image));

        // Marking the bike done through the DAO is followed by an explicit refresh and idling
        // before the image is read again as checked.
        plans.updateCompleted(activity(plan, "Bike").getId(), true);
        WidgetUpdater.updateMyWidgets(App.context(), null);
        App.idle();
        rows = (ViewGroup) widgets.getViewFor(TODAY).findViewById(R.id.activities_layout);
        assertEquals(R.drawable.checked, image(rows.getChildAt(0), R.id.activity_checked_image));

        Intent tap = tap(TODAY);
        assertEquals(TrainingProgramDetailActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the plan's detail screen with the plan id in the "id" extra.
        assertEquals((int) plan.getId(), tap.getIntExtra("id", -1));
    }

    /** The weekly widget totals the week's completed sessions per type; suspending the plan drops it from both widgets. */
    @Test
    public void weeklyWidgetTotalsTheWeekAndSuspendedPlansDropOut() {
        TrainingProgram plan = createPlanStartedYesterday();
        // A swim of 30 min and 1.0 km plus a bike of 1 h and 20.0 km make two completed sessions
        // totalling 1h 30m.
        complete(activity(plan, "Swim"), new ActivityDuration(0, 30, 0), 1.0);
        complete(activity(plan, "Bike"), new ActivityDuration(1, 0, 0), 20.0);
        WidgetUpdater.updateMyWidgets(App.context(), null);
        App.idle();

        View weekly = widgets.getViewFor(WEEKLY);
        // The week shown starts on the plan's start day, yesterday, and ends six days later, a
        // 7-day span.
        Date start = DateUtils.addDays(DateUtils.today(), -1);
        assertEquals(DateFormat.format("EEE dd MMM", start).toString(), text(weekly, R.id.from_date));
        assertEquals(DateFormat.format("EEE dd MMM", DateUtils.addDays(start, 6)).toString(), text(weekly, R.id.to_date));
        assertEquals("Sprint plan", text(weekly, R.id.plan_name));
        List<String> rows = App.texts(weekly.findViewById(R.id.weekly_summary_layout));
        assertEquals(4, rows.size());
        // The summary holds four texts, among them "1" and the bike total "20.0 kms in 1h".
        assertTrue(rows.toString(), rows.contains("1") && rows.toString().contains("20.0 kms in 1h"));
        assertTrue(text(weekly, R.id.general_total), text(weekly, R.id.general_total).startsWith("2 sessions in 1h 30m"));

        new TrainingProgramService(App.context()).updatePlanStatus(plan.getId(), TrainingProgramStatus.SUSPENDED);
        App.idle();
        // After suspension, both widgets show "No plan found" and their tap opens
        // GoogleTrainingProgramTemplateActivity instead of a plan.
        for (int id : new int[] {TODAY, WEEKLY}) {
            assertEquals("No plan found", text(widgets.getViewFor(id), R.id.plan_name));
            assertEquals(GoogleTrainingProgramTemplateActivity.class.getName(), tap(id).getComponent().getClassName());
        }
        assertEquals(0, ((ViewGroup) widgets.getViewFor(WEEKLY).findViewById(R.id.weekly_summary_layout)).getChildCount());
    }

    private TrainingProgram createPlanStartedYesterday() {
        // Buying through the shop makes the template SKU owned; its reference id is then read from
        // the local billing service to create the plan.
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        Integer template = new MegathlonLocalInAppBillingService(new DatabaseManager(App.context()))
                .findProductBySku("sprint_triathlon_easy").getReferenceId();
        new TrainingProgramService(App.context()).createWithTransaction(template.longValue(), StartEndEnum.START,
                DateUtils.addDays(new Date(), -1), "Sprint plan", null);
        // Idling lets the widget refresh that follows plan creation run; the one stored plan is
        // returned.
        App.idle();
        return plans.findAll().get(0);
    }

    private Activity activity(TrainingProgram plan, String type) {
        // Finds the week containing today and returns the first activity of the given type in it,
        // or fails the test.
        int week = plans.findWeekByTrainingProgramIdAndDateReference(plan.getId(), DateUtils.today()).getId();
        for (Activity activity : plans.findActivitiesByWeekId(week)) if (type.equals(activity.getType())) return activity;
        throw new AssertionError(type);
    }

    private void complete(Activity activity, ActivityDuration duration, double km) {
        // Stores the duration and the distance in km, with no shoe, then marks the activity
        // completed.
        plans.updateActivityDetails(activity.getId(), duration, km, "KMS", null, null);
        plans.updateCompleted(activity.getId(), true);
    }

    private Intent tap(int widget) {
        widgets.getViewFor(widget).findViewById(R.id.layout).performClick();
        App.idle();
        // The started activity is read from the application's shadow, since no activity is on
        // screen to start it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Drawables are compared by the resource id they were created from, read through the
        // drawable's shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
