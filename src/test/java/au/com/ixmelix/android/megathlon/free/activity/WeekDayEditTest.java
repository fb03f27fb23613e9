/*
 * Robolectric tests of the screen that edits one day of a training plan. Each test builds a plan
 * through Plans, opens its detail screen, taps a day to get the edit form, fills its views and
 * submits. The results are then read back through the DAO or the event service. The first test
 * records a run's actuals and the broadcast that follows, the second checks refusals, and the
 * third fills a race day's event, including its planned and actual result dialogs. Day 1 is a swim
 * day, 3 a run day, 4 a rest day and 7 the race day.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.test.Plans;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class WeekDayEditTest {

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /**
     * Sets the text of the EditText with the given id under root; it is used both on whole screens
     * and on single result rows of a dialog.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Searches the screen's whole decor view, so any field in the window can be reached by its id.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** Tapping a run day opens its form; Update stores description, done, distance and unit, time, comments and shoe. */
    @Test
    public void recordsSessionActuals() {
        TrainingProgram plan = Plans.sprint(Plans.monday(1));
        RunningShoe shoe = new RunningShoe();
        shoe.setName("Fast");
        // The shoe is stored before the plan is opened so the form has a shoe to offer and to
        // attach when the session is saved.
        new RunningShoeDao(new DatabaseManager(App.context())).insert(shoe);
        TrainingProgramDetailActivity detail = Plans.open(plan.getId());
        WeekDayEditActivity edit = Plans.tap(detail, 3, WeekDayEditActivity.class);
        int run = Plans.day(plan, 3).get(0).getId();

        // In each session row of day_contents, child 0 is the done checkbox and child 2 the
        // description field.
        ViewGroup row = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.day_contents)).getChildAt(0);
        CheckBox done = (CheckBox) row.getChildAt(0);
        ((EditText) row.getChildAt(2)).setText("Tempo run");
        done.performClick();
        type(edit, R.id.distance_edit_text, "8.5");
        edit.findViewById(R.id.miles_radio).performClick();
        type(edit, R.id.duration_hour_edit_text, "1");
        type(edit, R.id.duration_minute_edit_text, "5");
        type(edit, R.id.duration_second_edit_text, "30");
        type(edit, R.id.comments_edit_text, "Felt good");
        // The shoe section is shown for this run, and the stored session has no shoe yet, so the
        // shoe asserted later can only come from this submit.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.running_shoes_layout).getVisibility());
        assertNull(Plans.dao().findActivityById(run).getRunningShoe());
        // Earlier broadcasts are cleared so that index 0 below is the one sent by this submit.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Plans.submit is expected to return null when the form is accepted and the refusal
        // message otherwise.
        assertNull(Plans.submit(edit));

        Activity saved = Plans.dao().findActivityById(run);
        assertEquals("Tempo run", saved.getDescriptionMetric());
        assertTrue(saved.getCompleted());
        assertEquals(8.5, saved.getDistance(), 0.001);
        assertEquals("MILES", saved.getDistanceUnit());
        // Hour, minute and second are joined without padding, so 1 h 5 min 30 s reads "1:5:30".
        assertEquals("1:5:30", saved.getDuration().getHour() + ":" + saved.getDuration().getMinute() + ":" + saved.getDuration().getSecond());
        assertEquals("Felt good", saved.getComments());
        // Only one shoe was inserted, so the first shoe found is the one the form attached.
        assertEquals(new RunningShoeDao(new DatabaseManager(App.context())).findAll().get(0).getId(), saved.getRunningShoe().getId());
        assertTrue(edit.isFinishing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE", sent.getAction());

        // The day option "update actuals" opens the same form.
        assertEquals(WeekDayEditActivity.class.getName(),
                Plans.choose(detail, 1, R.string.update_training_session_actuals).getComponent().getClassName());
    }

    /** A blank description is refused with a message; a rest day cannot be updated. */
    @Test
    public void refusesBlankDescriptionAndRestDay() {
        TrainingProgram plan = Plans.sprint(Plans.monday(1));
        TrainingProgramDetailActivity detail = Plans.open(plan.getId());
        WeekDayEditActivity edit = Plans.tap(detail, 1, WeekDayEditActivity.class);
        int swim = Plans.day(plan, 1).get(0).getId();
        ((EditText) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.day_contents)).getChildAt(0)).getChildAt(2)).setText(" ");
        // A description made only of a space counts as blank, so the form returns the
        // description_is_missing text instead of saving.
        assertEquals(edit.getString(R.string.description_is_missing), Plans.submit(edit));
        Plans.dao().updateDescription(swim, " ", "KMS");
        assertEquals("Swim", Plans.dao().findActivityById(swim).getDescriptionMetric());
        // A refused submit leaves the form open.
        assertFalse(edit.isFinishing());

        // Tapping day 4 opens the same form for a rest day; its positive button is disabled, so
        // the day cannot be updated.
        assertFalse(App.positiveButton(Plans.tap(detail, 4, WeekDayEditActivity.class)).isEnabled());
    }

    /**
     * Triathlon Day: name and type are required; the planned result is entered through its dialog (Enter only
     * once every leg has a time), a cancelled actual result is dropped; Update stores the event.
     */
    @Test
    public void savesRaceDayEventAndResults() {
        TrainingProgram plan = Plans.sprint(Plans.monday(1));
        WeekDayEditActivity edit = Plans.tap(Plans.open(plan.getId()), 7, WeekDayEditActivity.class);
        // The race day's form starts with the event name "Race"; clearing it triggers the first
        // refusal.
        assertEquals("Race", ((EditText) edit.findViewById(R.id.event_name_edit_text)).getText().toString());
        type(edit, R.id.event_name_edit_text, "");
        assertEquals(edit.getString(R.string.event_name_missing), Plans.submit(edit));
        type(edit, R.id.event_name_edit_text, "City Tri");
        Spinner eventType = (Spinner) edit.findViewById(R.id.event_type_spinner);
        // Position 0 of the type spinner counts as no event type and gives event_type_missing;
        // position 3 is what later gets stored as SubCategory.OLYMPIC_TRIATHLON.
        eventType.setSelection(0);
        // Idling lets the spinner's selection callback run before the form is submitted.
        App.idle();
        assertEquals(edit.getString(R.string.event_type_missing), Plans.submit(edit));
        eventType.setSelection(3);
        App.idle();
        edit.findViewById(R.id.registered_flag_checkbox).performClick();
        type(edit, R.id.event_location_edit_text, "Bay");
        type(edit, R.id.event_website_edit_text, "example.org");
        type(edit, R.id.event_comments_edit_text, "Wetsuit");

        edit.findViewById(R.id.event_planned_result_button).performClick();
        App.idle();
        Dialog result = ShadowDialog.getLatestDialog();
        ViewGroup legs = (ViewGroup) result.findViewById(R.id.event_results_layout);
        View enter = result.findViewById(R.id.enter_result_button);
        // The result dialog has five rows; the times below go into rows 0, 2 and 4, the three legs
        // later stored for the planned result.
        assertEquals(5, legs.getChildCount());
        // Row 0 arrives with its distance already filled in as 1.5.
        assertEquals("1.5", ((EditText) legs.getChildAt(0).findViewById(R.id.distance_edit_text)).getText().toString());
        type(legs.getChildAt(0), R.id.duration_minute_edit_text, "30");
        // Enter stays disabled while any of the three legs lacks a time; one field, minutes in row
        // 0 or hours in row 2, is enough for a leg to count.
        assertFalse(enter.isEnabled());
        type(legs.getChildAt(2), R.id.duration_hour_edit_text, "1");
        assertFalse(enter.isEnabled());
        type(legs.getChildAt(4), R.id.duration_minute_edit_text, "50");
        assertTrue(enter.isEnabled());
        enter.performClick();
        App.idle();
        // Entering the result fills the planned result view on the form.
        assertFalse(((TextView) edit.findViewById(R.id.event_planned_result_view)).getText().toString().isEmpty());

        edit.findViewById(R.id.event_actual_result_button).performClick();
        App.idle();
        result = ShadowDialog.getLatestDialog();
        legs = (ViewGroup) result.findViewById(R.id.event_results_layout);
        // Gives rows 0, 2 and 4, all three legs, 40 minutes each, so the dialog is complete before
        // it is cancelled.
        for (int i = 0; i < 5; i += 2) type(legs.getChildAt(i), R.id.duration_minute_edit_text, "40");
        // Cancelling drops what was typed, so no ACTUAL result is stored below.
        result.findViewById(R.id.cancel_button).performClick();
        App.idle();

        assertNull(Plans.submit(edit));
        Event event = new EventService(App.context()).findEventByTrainingProgramId(plan.getId());
        assertEquals("City Tri", event.getName());
        assertEquals(SubCategory.OLYMPIC_TRIATHLON, event.getSubCategory());
        assertTrue(event.getRegistered());
        assertEquals("Bay|example.org|Wetsuit", event.getLocation() + "|" + event.getWebsite() + "|" + event.getComments());
        // Three legs are stored for the planned result, one for each timed row.
        assertEquals(3, event.getEventResultByType(EventResultType.PLANNED).getEventResultLegs().size());
        assertNull(event.getEventResultByType(EventResultType.ACTUAL));
        assertTrue(edit.isFinishing());

        // The plan's race day now shows the event's details.
        String shown = App.texts(Plans.open(plan.getId()).getWindow().getDecorView()).toString();
        // Reopening the detail screen reads the saved event back; each expected text is searched
        // for in the joined text of all its views.
        for (String text : new String[] {"Event: City Tri", "Location: Bay", "Website: example.org", "Wetsuit", "Registered"}) {
            // The whole shown text is the failure message, so a miss reports what the screen did
            // contain.
            assertTrue(shown, shown.contains(text));
        }
    }
}
