/*
 * Robolectric tests of the day options of a user template. setUp buys the blank_template product,
 * creates a two-week template, keeps both week ids and opens the template's detail screen; tests
 * reach week 2 by pressing the forward button. Each test opens an option with open, which taps a
 * day, checks how many options the dialog lists and starts the chosen screen, or adds sessions
 * directly with addSession. Results are read back with day, straight from the DAO, as
 * type:description rows.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

import static au.com.ixmelix.android.test.App.positiveButton;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.test.TemplateSteps;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;

/** The day options of a user template (2 weeks, race day on Sunday of week 2). */
@RunWith(RobolectricTestRunner.class)
public class TemplateWeekDayTest {

    /**
     * A rest row as day renders it: type "No training" with an empty description.
     */
    private static final String REST = "No training:";
    private TrainingProgramTemplateDetailActivity detail;
    /**
     * Ids of the template's two weeks, used with a week-day number, Monday 1 to Sunday 7, to read
     * or add sessions.
     */
    private int week1;
    private int week2;

    @Before
    public void setUp() {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        int id = TemplateSteps.createUserTemplate("Base", 2);
        TrainingProgramTemplateDao dao = dao();
        week1 = dao.findWeekByTrainingProgramTemplateIdAndWeekNumber(id, 1).getId();
        week2 = dao.findWeekByTrainingProgramTemplateIdAndWeekNumber(id, 2).getId();
        detail = TemplateSteps.detail(id);
    }

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /** Add: a rest day offers Add and Copy; Add needs a description, replaces the rest row; brick keeps the form open. */
    @Test
    public void addsSessionsToRestDay() {
        // A rest day offers two options, Add and Copy.
        Activity add = open(R.id.monday, 2, R.string.add_training_session, TemplateWeekDayAddActivity.class);
        EditText description = (EditText) add.findViewById(R.id.description_edit_text);
        // A description made only of a space keeps Save disabled.
        description.setText(" ");
        assertFalse(positiveButton(add).isEnabled());
        // Type position 0 is stored as Run, 1 as Bike and 2 as Swim, as the assertions in these
        // tests show.
        session(add, 0, "Easy 5k");
        add.findViewById(R.id.brick_session_checkbox).performClick();
        positiveButton(add).performClick();
        // A brick submit keeps the form open with the description cleared, ready for the next leg.
        assertFalse(add.isFinishing());
        assertEquals("", description.getText().toString());
        session(add, 1, "Spin 30 min");
        positiveButton(add).performClick();
        assertTrue(add.isFinishing());
        // Both sessions end up on Monday of week 1 in order, and no rest row is left.
        assertEquals(asList("Run:Easy 5k", "Bike:Spin 30 min"), day(week1, 1));
    }

    /** Edit: a training day offers five options; Save needs a description; it rewrites type and text. */
    @Test
    public void editsSession() {
        // Once Monday has a session it is a training day, which offers five options.
        addSession(week1, 1, 0, "Easy 5k");
        Activity edit = open(R.id.monday, 5, R.string.edit_training_session, TemplateWeekDayEditActivity.class);
        EditText description = (EditText) edit.findViewById(R.id.description_edit_text);
        assertEquals("Easy 5k", description.getText().toString());
        description.setText("");
        assertFalse(positiveButton(edit).isEnabled());
        session(edit, 2, "Drills");
        positiveButton(edit).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(asList("Swim:Drills"), day(week1, 1));
    }

    /** Move: Move needs a tick; targets leave out the day itself and race day; an emptied day gets a rest row. */
    @Test
    public void movesSessionsToAnotherDay() {
        // Both sessions go to week 2, so the detail screen has to move forward a week before
        // Monday is tapped.
        addSession(week2, 1, 0, "Easy 5k");
        addSession(week2, 1, 1, "Spin");
        detail.findViewById(R.id.navigation_forward_button).performClick();
        Activity move = open(R.id.monday, 5, R.string.move_different_day, TemplateWeekDayMoveActivity.class);
        assertFalse(positiveButton(move).isEnabled());
        Spinner target = spinner(move);
        // Five targets: the seven days without Monday itself and without Sunday, the race day of
        // week 2.
        assertEquals(5, target.getAdapter().getCount());
        assertFalse(items(target.getAdapter()).contains(App.context().getString(R.string.sunday)));
        // Only the first session, Easy 5k, is ticked, so Spin stays on Monday.
        checkBoxes(move).get(0).performClick();
        assertTrue(positiveButton(move).isEnabled());
        select(target, R.string.wednesday);
        positiveButton(move).performClick();
        assertEquals(asList("Bike:Spin"), day(week2, 1));
        assertEquals(asList("Run:Easy 5k"), day(week2, 3));

        // The second move takes the last session, so Monday gets a rest row and Wednesday lists
        // both sessions in the order they arrived.
        move = open(R.id.monday, 5, R.string.move_different_day, TemplateWeekDayMoveActivity.class);
        checkBoxes(move).get(0).performClick();
        select(spinner(move), R.string.wednesday);
        positiveButton(move).performClick();
        assertEquals(asList(REST), day(week2, 1));
        assertEquals(asList("Run:Easy 5k", "Bike:Spin"), day(week2, 3));
    }

    /** Delete: Delete needs a tick; deleting every session leaves a rest row. */
    @Test
    public void deletesSessions() {
        addSession(week1, 2, 0, "Easy 5k");
        addSession(week1, 2, 3, "Squats");
        Activity delete = open(R.id.tuesday, 5, R.string.delete_training_activities, TemplateWeekDayDeleteActivity.class);
        assertFalse(positiveButton(delete).isEnabled());
        // Row 1 is Squats, added second, so only Easy 5k remains.
        checkBoxes(delete).get(1).performClick();
        positiveButton(delete).performClick();
        assertEquals(asList("Run:Easy 5k"), day(week1, 2));

        delete = open(R.id.tuesday, 5, R.string.delete_training_activities, TemplateWeekDayDeleteActivity.class);
        checkBoxes(delete).get(0).performClick();
        positiveButton(delete).performClick();
        assertEquals(asList(REST), day(week1, 2));
    }

    /** Copy: sessions of another week's day are copied (type and texts) onto a rest day once ticked. */
    @Test
    public void copiesSessionsFromAnotherWeek() {
        addSession(week1, 3, 0, "Easy 5k");
        detail.findViewById(R.id.navigation_forward_button).performClick();
        // Tuesday of week 2 is a rest day, so it offers two options, one of them Copy.
        Activity copy = open(R.id.tuesday, 2, R.string.copy_activities_from_different_day, TemplateWeekDayCopyFromActivity.class);
        Spinner week = (Spinner) copy.findViewById(R.id.copy_from_week_spinner);
        assertEquals(asList("Week 1", "Week 2"), items(week.getAdapter()));
        // The week spinner is left as it opens, and the copied session comes from week 1's
        // Wednesday.
        select((Spinner) copy.findViewById(R.id.copy_from_week_day_spinner), R.string.wednesday);
        assertFalse(positiveButton(copy).isEnabled());
        List<CheckBox> boxes = checkBoxes(copy.findViewById(R.id.copy_from_activities_layout));
        assertEquals(1, boxes.size());
        boxes.get(0).performClick();
        positiveButton(copy).performClick();
        assertEquals(asList("Run:Easy 5k"), day(week2, 2));
        // The source day keeps its session, so copying does not remove it.
        assertEquals(asList("Run:Easy 5k"), day(week1, 3));
    }

    /** Move triathlon day: the only option on race day; targets are rest days; the old day becomes a rest day. */
    @Test
    public void movesRaceDayToRestDay() {
        // A session on Friday of week 2 makes that day a training day, so it must drop out of the
        // race-day targets.
        addSession(week2, 5, 0, "Easy 5k");
        detail.findViewById(R.id.navigation_forward_button).performClick();
        Activity move = open(R.id.sunday, 1, R.string.move_triathlon_day, TemplateWeekTriathlonDayMoveActivity.class);
        Spinner target = spinner(move);
        // Five targets: seven days without Sunday itself and without Friday.
        assertEquals(5, target.getAdapter().getCount());
        assertFalse(items(target.getAdapter()).contains(App.context().getString(R.string.friday)));
        assertFalse(positiveButton(move).isEnabled());
        checkBoxes(move).get(0).performClick();
        select(target, R.string.saturday);
        positiveButton(move).performClick();
        // Saturday is day 6, and the race-day row has an empty description.
        assertEquals(asList("Triathlon Day:"), day(week2, 6));
        assertEquals(asList(REST), day(week2, 7));
    }

    /** Taps a day of the detail screen, checks how many options it offers and opens the one named. */
    private <T extends Activity> T open(int dayId, int optionCount, int option, Class<T> screen) {
        // Days are tapped through their view ids, on the week the detail screen is currently
        // showing.
        detail.findViewById(dayId).performClick();
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(optionCount, options.getAdapter().getCount());
        // The option is picked by its label text, not by its position in the list.
        App.clickItem(options, App.context().getString(option));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Starting the screen with the captured intent passes on whatever extras the detail screen
        // set.
        return App.start(screen, next);
    }

    /** Adds a session through the add screen. */
    private void addSession(int weekId, int dayId, int type, String description) {
        // The add screen is started directly with the week id and day number as extras, skipping
        // the detail screen and its dialog.
        Intent intent = new Intent(App.context(), TemplateWeekDayAddActivity.class)
                .putExtra("weekTemplateId", weekId).putExtra("weekDayId", dayId);
        Activity add = App.start(TemplateWeekDayAddActivity.class, intent);
        session(add, type, description);
        positiveButton(add).performClick();
    }

    private static void session(Activity form, int type, String description) {
        ((Spinner) form.findViewById(R.id.activity_type_spinner)).setSelection(type);
        ((EditText) form.findViewById(R.id.description_edit_text)).setText(description);
        // Idling lets the type spinner's selection callback run.
        App.idle();
    }

    private static void select(Spinner spinner, int day) {
        // Days are matched by label, because the spinner holds day names rather than numbers.
        spinner.setSelection(items(spinner.getAdapter()).indexOf(App.context().getString(day)));
        App.idle();
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private static Spinner spinner(Activity screen) {
        ViewGroup contents = (ViewGroup) screen.findViewById(R.id.day_contents);
        // Child 1 of the last row of day_contents is the target spinner.
        return (Spinner) ((ViewGroup) contents.getChildAt(contents.getChildCount() - 1)).getChildAt(1);
    }

    private static List<CheckBox> checkBoxes(Activity screen) {
        return checkBoxes(screen.findViewById(R.id.day_contents));
    }

    /** The tick boxes of the rows (each row starts with one). */
    private static List<CheckBox> checkBoxes(View view) {
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        ViewGroup rows = (ViewGroup) view;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows that are not view groups, or whose first child is not a checkbox, add nothing
            // to the list.
            View first = rows.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) rows.getChildAt(i)).getChildAt(0) : null;
            if (first instanceof CheckBox) boxes.add((CheckBox) first);
        }
        return boxes;
    }

    /** The sessions of a template day as "type:description". */
    private static List<String> day(int weekId, int dayId) {
        List<String> rows = new ArrayList<String>();
        // Reads straight from the database, so it sees what was saved whatever the screen shows.
        for (ActivityTemplate a : dao().findActivitiesByWeekIdAndWeekDayId(weekId, dayId)) {
            rows.add(a.getType() + ":" + a.getDescriptionMetric());
        }
        return rows;
    }

    private static TrainingProgramTemplateDao dao() {
        return new TrainingProgramTemplateDao(new DatabaseManager(App.context()));
    }
}
