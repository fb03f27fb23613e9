/*
 * Robolectric tests of the plan detail screen, which shows one plan week at a time. They cover
 * week navigation by arrows and flings, the redirect to the plans list, ticking sessions done with
 * the week totals, the race checklist offer, and the per-day options including sharing the event.
 * Plans are built and opened through the Plans helper, while App reads dialogs and texts and
 * handles purchases. Small helpers read the week title, the class of the next started activity and
 * every text in the window, and feed synthetic motion events to onFling. Purchases made with
 * App.buy are undone after each test.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.RaceChecklistActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.megathlon.free.widget.TodayActivitiesWidgetProvider;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.test.Plans;
import au.com.ixmelix.android.triathlon.free.dialog.PreviewToolDialog;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;

@RunWith(RobolectricTestRunner.class)
public class PlanDetailTest {

    @After
    public void tearDown() {
        // Undoes App.buy, here the checklist tool bought in offersOwnedChecklistTool.
        App.resetBilling();
    }

    private static String week(TrainingProgramDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.navigation_week_name)).getText().toString();
    }

    /**
     * Class name of the next activity the screen asked to start. If none was started,
     * getNextStartedActivity returns null and this throws.
     */
    private static String started(android.app.Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a down event at fromX and an up event 100 ms later at toX, both at y 100. The
     * horizontal velocity passed is ten times the distance: for 600 to 100 that is -5000, a
     * leftward fling.
     */
    private static void swipe(TrainingProgramDetailActivity detail, float fromX, float toX) {
        detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
                MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 100, 0), (toX - fromX) * 10, 0);
    }

    private static List<String> texts(TrainingProgramDetailActivity detail) {
        return App.texts(detail.getWindow().getDecorView());
    }

    /** Opens on the current week with today in red; arrows and swipes move within the plan's weeks. */
    @Test
    public void followsPlanWeekByWeek() {
        // A two-week custom plan that, as the first check shows, has today in its second week.
        TrainingProgram plan = Plans.custom(2, Plans.monday(-1));
        TrainingProgramDetailActivity detail = Plans.open(plan.getId());
        assertTrue(week(detail), week(detail).startsWith("Week 2"));
        // Today's day label is found by its "(Today)" text and must use the red color resource.
        TextView today = Plans.textView(detail.getWindow().getDecorView(), "(Today)");
        assertEquals(detail.getResources().getColor(R.color.red), today.getCurrentTextColor());
        // The event line appears only on the current week and is gone after going back a week.
        assertTrue(texts(detail).contains("Event: Custom"));

        detail.findViewById(R.id.navigation_back_button).performClick();
        assertTrue(week(detail).startsWith("Week 1"));
        assertNull(Plans.textView(detail.getWindow().getDecorView(), "(Today)"));
        assertFalse(texts(detail).contains("Event: Custom"));
        // A second back press at Week 1 stays there, so navigation is bounded by the plan's weeks.
        detail.findViewById(R.id.navigation_back_button).performClick();
        assertTrue(week(detail).startsWith("Week 1"));

        // A swipe to the left goes forward a week, to the right back again.
        swipe(detail, 600, 100);
        assertTrue(week(detail).startsWith("Week 2"));
        // Forward at the last week likewise stays on Week 2.
        detail.findViewById(R.id.navigation_forward_button).performClick();
        assertTrue(week(detail).startsWith("Week 2"));
        swipe(detail, 100, 600);
        assertTrue(week(detail).startsWith("Week 1"));
    }

    /** An unknown plan id (again on coming back to it) and the Back button all lead to the plans list. */
    @Test
    public void unknownPlanAndBackLeadToPlans() {
        // An id that matches no plan. setup() runs the full create-to-resume cycle, after which
        // the screen must start the plans list.
        ActivityController<TrainingProgramDetailActivity> unknown = Robolectric.buildActivity(TrainingProgramDetailActivity.class,
                new Intent(App.context(), TrainingProgramDetailActivity.class).putExtra("id", 999)).setup();
        TrainingProgramDetailActivity detail = unknown.get();
        assertEquals(TrainingProgramActivity.class.getName(), started(detail));
        // The pause/stop/restart cycle checks that the redirect also happens when the screen comes
        // back, not only on first creation.
        unknown.pause().stop().restart().start().resume();
        assertEquals(TrainingProgramActivity.class.getName(), started(detail));

        detail = Plans.open(Plans.sprint(Plans.monday(1)).getId());
        // The Back control is found by its string text and clicked.
        Plans.textView(detail.getWindow().getDecorView(), detail.getString(R.string.back)).performClick();
        assertEquals(TrainingProgramActivity.class.getName(), started(detail));
    }

    /** Ticking a session stores it, refreshes widgets, announces the change and recounts the totals. */
    @Test
    public void tickingSessionDoneRecountsTotals() {
        TrainingProgram plan = Plans.sprint(Plans.monday(1));
        // Registers a today-activities widget, so there is a widget for the update broadcast when
        // the session is ticked.
        shadowOf(AppWidgetManager.getInstance(App.context()))
                .createWidget(TodayActivitiesWidgetProvider.class, R.layout.widget_today_activities);
        TrainingProgramDetailActivity detail = Plans.open(plan.getId());
        View summary = detail.findViewById(R.id.day_summary);
        assertEquals(View.GONE, summary.getVisibility());
        // First session of day 1. The session's view carries the activity id as its view id, so
        // findViewById(swim) below finds it.
        int swim = Plans.day(plan, 1).get(0).getId();

        // Earlier broadcasts are cleared, so only those caused by the tick are collected.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        detail.findViewById(swim).performClick();
        assertTrue(Plans.dao().findActivityById(swim).getCompleted());
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) actions.add(sent.getAction());
        assertTrue(actions.toString(), actions.contains(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertTrue(actions.contains("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE"));
        assertEquals(View.VISIBLE, summary.getVisibility());
        // One completed session makes the week summary appear, with a "1 session " text.
        assertTrue(App.texts(summary).contains("1 session "));

        // A second click unticks the session, and with nothing done the summary hides again.
        detail.findViewById(swim).performClick();
        assertFalse(Plans.dao().findActivityById(swim).getCompleted());
        assertEquals(View.GONE, summary.getVisibility());

        // With week totals turned off in the settings, no totals are shown.
        App.prefs().edit().putBoolean("SHOW_WEEK_TOTALS", false).commit();
        // The preference was written with commit(), which is synchronous, so this newly opened
        // screen sees totals turned off.
        detail = Plans.open(plan.getId());
        detail.findViewById(swim).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.day_summary).getVisibility());
    }

    /** While today is in the race week, the checklist is offered once; without the tool it is previewed. */
    @Test
    public void offersChecklistPreviewOnceInRaceWeek() {
        // A plan whose race is a week ahead opens with no dialog. The offer needs today to be in
        // the race week.
        Plans.open(Plans.create("sprint_triathlon_easy", Plans.monday(1), "Next").getId());
        assertNull(App.dialog());

        // Same template with the race in the current week. Opening it shows the offer, and without
        // the tool bought the positive button reads as the preview option.
        int plan = Plans.sprint(Plans.monday(0)).getId();
        Plans.open(plan);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.context().getString(R.string.checklist_offer_preview_tool),
                offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(App.dialog() instanceof PreviewToolDialog);

        // Counts the dialogs shown so far, reopens the same plan, and expects no new dialog: the
        // offer is not shown a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        Plans.open(plan);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** An owner of the race checklist is taken to the tool. */
    @Test
    public void offersOwnedChecklistTool() {
        // Owning the checklist tool turns the offer's button into the go-to-tool label, and
        // clicking it starts RaceChecklistActivity.
        App.buy(Category.TOOL, "race_checklist");
        TrainingProgramDetailActivity detail = Plans.open(Plans.sprint(Plans.monday(0)).getId());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.checklist_offer_go_to_tool),
                offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(RaceChecklistActivity.class.getName(), started(detail));
    }

    /** The options depend on the day (also through its "more" icon); Share sends the event text. */
    @Test
    public void dayOptionsFollowTheDayAndShareTheEvent() {
        TrainingProgram plan = Plans.sprint(Plans.monday(1));
        TrainingProgramDetailActivity detail = Plans.open(plan.getId());
        String add = detail.getString(R.string.add_training_session);
        String copy = detail.getString(R.string.copy_activities_from_different_day);
        String export = detail.getString(R.string.export_activity_to_calendar);
        // Day 1 has plan sessions and gets all six options. Day 4 has none and gets only add and
        // copy. Day 7, the race day, gets move, share and export.
        assertArrayEquals(new String[] {detail.getString(R.string.update_training_session_actuals), add, copy,
                detail.getString(R.string.move_different_day), detail.getString(R.string.delete_training_activities), export},
                Plans.labels(Plans.options(detail, 1)));
        assertArrayEquals(new String[] {add, copy}, Plans.labels(Plans.options(detail, 4)));
        String share = detail.getString(R.string.share_event_information);
        assertArrayEquals(new String[] {detail.getString(R.string.move_triathlon_day), share, export},
                Plans.labels(Plans.options(detail, 7)));
        // Thursday's header is the first child of the day view's first child. Its second child is
        // the "more" icon, which gives the same options as tapping day 4.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.thursday)).getChildAt(0)).getChildAt(0);
        header.getChildAt(1).performClick();
        assertArrayEquals(new String[] {add, copy}, Plans.labels(ShadowAlertDialog.getLatestAlertDialog()));

        // Share wraps an ACTION_SEND intent in a chooser. The text is the non-registered message
        // built from the event name "Race" and the race Sunday (Monday + 6), formatted "EEE dd MMM
        // yyyy".
        Intent chooser = Plans.choose(detail, 7, R.string.share_event_information);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String sunday = DateUtils.convertFromDateToString(DateUtils.addDays(Plans.monday(1), 6), "EEE dd MMM yyyy");
        assertEquals(detail.getString(R.string.non_registered_without_plan_result, "Race", sunday),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A past race is shared as raced.
        detail = Plans.open(Plans.create("sprint_triathlon_easy", Plans.monday(-2), "Old").getId());
        // With the race two weeks back and no results entered, the shared text is the
        // no-actual-results message for "Old".
        send = Plans.choose(detail, 7, R.string.share_event_information).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(detail.getString(R.string.no_actual_results, "Old"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
