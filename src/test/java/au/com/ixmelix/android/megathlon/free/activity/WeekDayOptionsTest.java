/*
 * Robolectric tests of the options a training-plan day offers: add, copy from another day, move,
 * delete, move race day and export to calendar. setUp creates a sprint plan and opens its detail
 * screen. Each test picks an option for a day through option, which checks the started activity's
 * class and then starts it with the same intent. The tests tick rows, choose spinner items and
 * submit, then check the plan's days through day, which renders each session as
 * type:description:completed.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.test.Plans;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.service.EventService;

@RunWith(RobolectricTestRunner.class)
public class WeekDayOptionsTest {

    /**
     * Shared by the helpers; copiesSessionsFromAnotherDay replaces both with a plan that starts
     * mid-week.
     */
    private TrainingProgram plan;
    private TrainingProgramDetailActivity detail;

    @Before
    public void setUp() {
        plan = Plans.sprint(Plans.monday(1));
        detail = Plans.open(plan.getId());
    }

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /**
     * Asserts that the chosen option targets the expected class before starting it, so a wrong
     * screen fails here rather than at a cast.
     */
    private <T extends android.app.Activity> T option(int day, int label, Class<T> type) {
        Intent intent = Plans.choose(detail, day, label);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return App.start(type, intent);
    }

    /** Ticks the checkbox of the n-th row of a day screen's list. */
    private static void tick(android.app.Activity screen, int listId, int row) {
        ((ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(row)).getChildAt(0).performClick();
    }

    /**
     * Selects every position whose text equals item, so with duplicates the last match wins and
     * with none the selection is left unchanged; idling then lets the selection callbacks run.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
        }
        App.idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) out.add(String.valueOf(spinner.getItemAtPosition(i)));
        return out;
    }

    /**
     * A rest day reads "No training::false", with an empty description.
     */
    private List<String> day(int day) {
        List<String> out = new ArrayList<String>();
        for (Activity a : Plans.day(plan, day)) out.add(a.getType() + ":" + a.getDescriptionMetric() + ":" + a.getCompleted());
        return out;
    }

    /** The spinner in the last row of a move screen. */
    private static Spinner target(android.app.Activity screen) {
        ViewGroup contents = (ViewGroup) screen.findViewById(R.id.day_contents);
        // Child 1 of the last row of day_contents is the target spinner.
        return (Spinner) ((ViewGroup) contents.getChildAt(contents.getChildCount() - 1)).getChildAt(1);
    }

    /** Add: Add stays off until a description is typed; a brick session keeps the form open for the next leg. */
    @Test
    public void addsSessionsToRestDay() {
        WeekDayAddActivity add = option(4, R.string.add_training_session, WeekDayAddActivity.class);
        // Add starts disabled because the description is still empty.
        assertFalse(App.positiveButton(add).isEnabled());
        select((Spinner) add.findViewById(R.id.activity_type_spinner), "Run");
        EditText description = (EditText) add.findViewById(R.id.description_edit_text);
        description.setText("Brick run");
        add.findViewById(R.id.completed_checkbox).performClick();
        ((EditText) add.findViewById(R.id.distance_edit_text)).setText("5");
        // Ticking brick session makes the submit keep the form open for the next leg.
        add.findViewById(R.id.brick_session_checkbox).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        assertNull(Plans.submit(add));
        assertFalse(add.isFinishing());
        // After a brick submit the description is cleared and Add is disabled again, while the
        // done tick and the type stay as set, so the second session is also stored as a completed
        // run.
        assertEquals("", description.getText().toString());
        assertFalse(App.positiveButton(add).isEnabled());
        assertEquals("au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        description.setText("Cool down");
        assertNull(Plans.submit(add));
        assertTrue(add.isFinishing());
        // Both sessions land on day 4 in order, and the first keeps the typed distance of 5.0.
        assertEquals("[Run:Brick run:true, Run:Cool down:true]", day(4).toString());
        assertEquals(5.0, Plans.day(plan, 4).get(0).getDistance(), 0.001);
    }

    /**
     * Copy: the ticked sessions of the chosen week day are copied (type and description, not done) onto a rest
     * day; day names follow the plan's dates when it starts mid-week.
     */
    @Test
    public void copiesSessionsFromAnotherDay() {
        // Starting two days after Monday makes day 1 a Wednesday, so choosing Wednesday in the
        // spinner copies from day 1.
        plan = Plans.create("sprint_triathlon_easy", DateUtils.addDays(Plans.monday(1), 2), "Mid");
        detail = Plans.open(plan.getId());
        // Day 1's swim is marked done, yet the copy on day 4 reads false, so completion is not
        // copied.
        Plans.dao().updateCompleted(Plans.day(plan, 1).get(0).getId(), true);
        WeekDayCopyFromActivity copy = option(4, R.string.copy_activities_from_different_day, WeekDayCopyFromActivity.class);
        select((Spinner) copy.findViewById(R.id.copy_from_week_day_spinner), copy.getString(R.string.wednesday));
        // Choosing a day alone does not enable the button; a session has to be ticked as well.
        assertFalse(App.positiveButton(copy).isEnabled());
        tick(copy, R.id.copy_from_activities_layout, 0);
        assertTrue(App.positiveButton(copy).isEnabled());
        Plans.submit(copy);
        assertEquals("[Swim:Swim:false]", day(4).toString());
    }

    /** Move: ticked sessions move to the chosen day (never the same day or race day); the emptied day rests. */
    @Test
    public void movesSessionsToAnotherDay() {
        WeekDayMoveActivity move = option(1, R.string.move_different_day, WeekDayMoveActivity.class);
        Spinner target = target(move);
        // For Monday, the targets leave out Monday itself and the Sunday race day, which leaves
        // five days.
        assertEquals("[Tuesday, Wednesday, Thursday, Friday, Saturday]", items(target).toString());
        select(target, "Thursday");
        assertFalse(App.positiveButton(move).isEnabled());
        tick(move, R.id.day_contents, 0);
        Plans.submit(move);
        assertEquals("[Swim:Swim:false]", day(4).toString());
        // Emptying day 1 puts a rest entry there.
        assertEquals("[No training::false]", day(1).toString());
    }

    /** Delete: ticked sessions are deleted; an emptied day gets a rest entry. */
    @Test
    public void deletesSessions() {
        WeekDayDeleteActivity delete = option(2, R.string.delete_training_activities, WeekDayDeleteActivity.class);
        assertFalse(App.positiveButton(delete).isEnabled());
        tick(delete, R.id.day_contents, 0);
        Plans.submit(delete);
        // Deleting day 2's only session leaves just the rest entry.
        assertEquals("[No training::false]", day(2).toString());
    }

    /** Move race day: onto a rest day of the week, moving the event date too; the day left rests. */
    @Test
    public void movesRaceDayAndEventDate() {
        WeekTriathlonDayMoveActivity move = option(7, R.string.move_triathlon_day, WeekTriathlonDayMoveActivity.class);
        Spinner target = target(move);
        // For the race day, only the week's rest days, Thursday to Saturday, are offered.
        assertEquals("[Thursday, Friday, Saturday]", items(target).toString());
        select(target, "Friday");
        assertFalse(App.positiveButton(move).isEnabled());
        tick(move, R.id.day_contents, 0);
        Plans.submit(move);
        assertEquals("[Triathlon Day::false]", day(5).toString());
        assertEquals("[No training::false]", day(7).toString());
        // Friday is day 5, four days after the plan's first Monday, and the event date moves with
        // it.
        assertEquals(DateUtils.addDays(Plans.monday(1), 4),
                new EventService(App.context()).findEventByTrainingProgramId(plan.getId()).getEventDate());
    }

    /** Export: ticked sessions go to the calendar app as one all-day event; a second line becomes its description. */
    @Test
    public void exportsSessionsToCalendar() {
        int swim = Plans.day(plan, 1).get(0).getId();
        // The <br> splits the description: the part before it goes into the title after the
        // session type, the part after it into the event description.
        Plans.dao().updateDescription(swim, "Swim 1km<br>easy drills", "KMS");
        WeekDayExportToCalendarActivity export = option(1, R.string.export_activity_to_calendar, WeekDayExportToCalendarActivity.class);
        assertFalse(App.positiveButton(export).isEnabled());
        tick(export, R.id.day_contents, 0);
        Plans.submit(export);
        Intent calendar = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertTrue(calendar.getBooleanExtra("allDay", false));
        // beginTime is the start of day 1, the plan's first Monday, in milliseconds.
        assertEquals(Plans.monday(1).getTime(), calendar.getLongExtra("beginTime", 0));
        assertEquals("Swim - Swim 1km", calendar.getStringExtra("title"));
        // Trimmed, so whitespace around the second line is not part of what is checked.
        assertEquals("easy drills", calendar.getStringExtra("description").trim());

        // Several sessions make one event titled "today's training" listing them all.
        WeekDayAddActivity add = option(1, R.string.add_training_session, WeekDayAddActivity.class);
        ((EditText) add.findViewById(R.id.description_edit_text)).setText("Jog");
        // No type was chosen for this session, and it is exported as a Run below.
        Plans.submit(add);
        export = option(1, R.string.export_activity_to_calendar, WeekDayExportToCalendarActivity.class);
        tick(export, R.id.day_contents, 0);
        tick(export, R.id.day_contents, 1);
        Plans.submit(export);
        calendar = shadowOf(export).getNextStartedActivity();
        assertEquals(export.getString(R.string.today_training), calendar.getStringExtra("title"));
        // The description lists each ticked session as "type - title", with its <br> part on a
        // line of its own.
        assertEquals("Swim - Swim 1km\neasy drills\nRun - Jog", calendar.getStringExtra("description"));
    }
}
