/*
 * Drives the template detail screen under Robolectric: each test grants products through App.buy,
 * builds a user template or opens a default one through TemplateSteps.detail, then clicks views
 * and checks texts, dialogs, started intents and database rows. Plan creation is waited on through
 * App.waitForWorkers before fresh DAOs read what the screen saved. tearDown resets billing after
 * each test, so purchases made in one test do not carry into the next.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static au.com.ixmelix.android.test.TemplateSteps.createUserTemplate;
import static au.com.ixmelix.android.test.TemplateSteps.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.span.KeywordClickableSpanService;
import au.com.ixmelix.android.megathlon.free.activity.tools.HeartRateZonesCalculator;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class TemplateDetailTest {

    /**
     * Runs after every test, whether it passes or fails, so a product bought in one test does not
     * unlock templates in another.
     */
    @After
    public void tearDown() {
        App.resetBilling();
    }

    /** A template is shown week by week; the arrows stop at both ends; race day ends the last week. */
    @Test
    public void showsTemplateWeekByWeek() {
        // Every test here that builds a user template buys the blank template before calling
        // createUserTemplate.
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        TrainingProgramTemplateDetailActivity detail = detail(createUserTemplate("Base", 3));
        assertEquals("Base", text(detail, R.id.training_program_template_name));
        // The screen opens on week 1, whose Sunday does not show the race-day text.
        assertFalse(App.contains(detail.findViewById(R.id.sunday), race()));
        // Going back from the first week does nothing: the title still reads Week 1.
        detail.findViewById(R.id.navigation_back_button).performClick();
        assertTrue(text(detail, R.id.navigation_week_name).startsWith("Week 1"));
        // Three forward clicks from week 1 would reach week 4, but only two moves exist, so the
        // last click is ignored and week 3 stays shown.
        for (int i = 0; i < 3; i++) detail.findViewById(R.id.navigation_forward_button).performClick();
        assertTrue(text(detail, R.id.navigation_week_name).startsWith("Week 3"));
        // Race day falls on Sunday of the last week, and an untouched day shows the no-training
        // text.
        assertTrue(App.contains(detail.findViewById(R.id.sunday), race()));
        assertTrue(App.contains(detail.findViewById(R.id.monday), App.context().getString(R.string.no_training_day)));
        detail.findViewById(R.id.navigation_back_button).performClick();
        assertTrue(text(detail, R.id.navigation_week_name).startsWith("Week 2"));
    }

    /** An unknown template id sends the user back to the template list, again on coming back to it. */
    @Test
    public void unknownTemplateGoesBackToList() {
        // Id 999 matches no template; setup() runs create through resume, so the redirect must
        // already have been started by then.
        ActivityController<TrainingProgramTemplateDetailActivity> unknown = Robolectric.buildActivity(TrainingProgramTemplateDetailActivity.class,
                new Intent(App.context(), TrainingProgramTemplateDetailActivity.class).putExtra("id", 999)).setup();
        // The first pass checks the redirect from the first launch; the second checks that coming
        // back through restart starts it again.
        for (int i = 0; i < 2; i++) {
            Intent next = shadowOf(unknown.get()).getNextStartedActivity();
            assertEquals(GoogleTrainingProgramTemplateActivity.class.getName(), next.getComponent().getClassName());
            // getNextStartedActivity has already taken the earlier intent, so the next pass sees
            // only an intent started by this restart.
            unknown.pause().stop().restart().start().resume();
        }
    }

    /** The "zone" keyword opens the heart rate zones calculator; default templates are read-only. */
    @Test
    public void zoneKeywordOpensHeartRateZonesOnReadOnlyDefaultTemplate() {
        // Id 1 is the template that the sprint_triathlon_easy row opens in the list test.
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        TrainingProgramTemplateDetailActivity detail = detail(1);
        // A default template hides the week-name edit icon and gives the day views no click
        // listeners.
        assertEquals(View.GONE, detail.findViewById(R.id.navigation_week_name_edit_icon).getVisibility());
        assertFalse(detail.findViewById(R.id.monday).hasOnClickListeners());

        // No seed template holds a keyword, so the screen's keyword service is applied to a text.
        TextView text = new TextView(detail);
        // The span covers only the word zone, not the number after it.
        new KeywordClickableSpanService().apply("Run 20 min in zone 2", text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("zone", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        // Clicking the span shows a confirm dialog; its positive button leads to the calculator,
        // and App.idle runs the queued work before the intent is read.
        spans[0].onClick(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(HeartRateZonesCalculator.class.getName(), next.getComponent().getClassName());
    }

    /** From the detail screen, START: the plan starts on the date picked; race day is its last day. */
    @Test
    public void createsPlanStartingOnPickedDate() throws Exception {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        TrainingProgramTemplateDetailActivity detail = detail(createUserTemplate("Base", 3));
        // Finds the view showing the create-plan text anywhere in the window and clicks it, which
        // opens the plan form dialog.
        App.withText(detail.getWindow().getDecorView(), App.context().getString(R.string.create_plan_from_template)).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.plan_name_edit_text)).setText("Spring");
        // START makes the picked date the plan's first day.
        form.findViewById(R.id.start_radio).performClick();
        ((DatePicker) form.findViewById(R.id.reference_date_picker)).updateDate(2030, Calendar.MARCH, 4);
        // Saving creates the plan in the background; waitForWorkers blocks until that ends so the
        // reads below see it.
        form.findViewById(R.id.positive_action_button).performClick();
        App.waitForWorkers();

        TrainingProgramDao dao = new TrainingProgramDao(new DatabaseManager(App.context()));
        TrainingProgram plan = dao.findAll().get(0);
        assertEquals("Spring", plan.getName());
        // With a start of 4 March and three weeks, the weeks start on the 4th, 11th and 18th, race
        // day is the 24th (the seventh day of week 3), and the stored end is the 25th, one day
        // after race day.
        assertEquals(day(2030, 4), plan.getStart());
        assertEquals(day(2030, 25), plan.getEnd());
        List<Week> weeks = dao.findWeeksByTrainingProgramId(plan.getId());
        assertEquals(3, weeks.size());
        assertEquals(day(2030, 18), weeks.get(2).getStart());
        // Each day of a week is stored as an activity, so the last week has seven too.
        assertEquals(7, dao.findActivitiesByWeekId(weeks.get(2).getId()).size());
        Event event = new EventService(App.context()).findEventByTrainingProgramId(plan.getId());
        assertEquals(day(2030, 24), event.getEventDate());
        // The event of a plan made from this user template is expected to carry the IRONMAN
        // sub-category.
        assertEquals(SubCategory.IRONMAN, event.getSubCategory());
        // After saving, the screen opens the new plan.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TrainingProgramActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The edit icon renames the week shown; a blank name keeps the old one. */
    @Test
    public void renamesWeekShown() {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        // Two weeks, so one forward click reaches the last week.
        int id = createUserTemplate("Base", 2);
        TrainingProgramTemplateDetailActivity detail = detail(id);
        detail.findViewById(R.id.navigation_forward_button).performClick();
        rename(detail, "Taper");
        assertEquals("Week 2 - Taper", text(detail, R.id.navigation_week_name));
        // A name of only whitespace leaves both the title and the stored name unchanged.
        rename(detail, " ");
        assertEquals("Week 2 - Taper", text(detail, R.id.navigation_week_name));
        TrainingProgramTemplateDao dao = new TrainingProgramTemplateDao(new DatabaseManager(App.context()));
        // The name is stored against the template id and the week number, here week 2.
        assertEquals("Taper", dao.findWeekByTrainingProgramTemplateIdAndWeekNumber(id, 2).getName());
    }

    /**
     * Renames the week shown; it fails if the edit icon is hidden, as on default templates, and
     * expects the dialog to close after Save even when the name is blank.
     */
    private static void rename(TrainingProgramTemplateDetailActivity detail, String name) {
        View edit = detail.findViewById(R.id.navigation_week_name_edit_icon);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.week_name_edit_text)).setText(name);
        dialog.findViewById(R.id.positive_action_button).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String race() {
        return App.context().getString(R.string.triathlon_day);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(TrainingProgramTemplateDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * clear() zeroes every field before the date is set, so the result is local midnight with no
     * leftover time; day(2030, 4) is 4 March 2030 00:00, and assertEquals matches a stored date
     * only if it is exactly that instant.
     */
    private static Date day(int year, int dayOfMarch) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.MARCH, dayOfMarch);
        return calendar.getTime();
    }
}
