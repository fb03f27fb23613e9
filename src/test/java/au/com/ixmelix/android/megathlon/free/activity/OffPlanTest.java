/*
 * Robolectric tests of the off-plan session screens reached from a day in the weekly calendar:
 * add, edit and delete, plus which day options are offered. choose() opens CalendarWeeklyActivity,
 * taps a day, picks an option from the dialog by its label, and returns the intent the calendar
 * started. Each test then starts that intent itself with App.start. Seed helpers write rows for
 * the current week's Monday straight through the DAOs, and checks read them back with
 * findByReferenceDates for Monday..Monday. Broadcasts carrying the change action are counted from
 * the Robolectric application shadow to confirm that each save is announced.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

@RunWith(RobolectricTestRunner.class)
public class OffPlanTest {

    /**
     * Action of the broadcast that announces an off-plan change. broadcasts() counts only intents
     * with exactly this action.
     */
    private static final String CHANGE = "au.com.ixmelix.android.megathlon.free.activity.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE";
    private final DatabaseManager db = new DatabaseManager(App.context());
    private final OffPlanActivityDao dao = new OffPlanActivityDao(db);
    /**
     * Monday of the current week. Every seeded row and metric uses it, and the tests tap
     * R.id.monday, so reads by Monday..Monday find them.
     */
    private final Date monday = DateUtils.getCurrentWeekPeriod(DateUtils.today()).getStart();

    /**
     * Add: the day's option opens the form for that date; Run/Swim/Bike need a distance, comment or
     * duration, Weights hides the distance, Injury hides distance and duration; a brick session keeps
     * the form open; each add writes a completed row and broadcasts the change.
     */
    @Test
    public void addsOffPlanSessionsWithTypeRules() {
        // The intent is checked before it is started: it must target the add screen and carry the
        // tapped day's date as EVENT_DATE.
        Intent intent = choose(R.id.monday, "Add off-plan session");
        assertEquals(OffPlanAddActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(monday, intent.getSerializableExtra("EVENT_DATE"));
        OffPlanAddActivity add = App.start(OffPlanAddActivity.class, intent);
        View positive = App.positiveButton(add);
        // A blank form has nothing to save, so Save starts disabled. A comment alone enables it
        // for the first type, and clearing the comment disables it again.
        assertFalse(positive.isEnabled());
        edit(add, R.id.comments_edit_text, "easy");
        assertTrue(positive.isEnabled());
        edit(add, R.id.comments_edit_text, "");
        assertFalse(positive.isEnabled());
        // Spinner positions are checked by their effect. Position 3 hides only the distance, and
        // position 4 also hides the duration. Position 2 shows the distance and needs a value
        // before Save enables; it is later saved as Swim.
        type(add, 3);
        assertTrue(positive.isEnabled());
        assertEquals(View.GONE, add.findViewById(R.id.distance_layout).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.duration_layout).getVisibility());
        type(add, 4);
        assertEquals(View.GONE, add.findViewById(R.id.duration_layout).getVisibility());
        type(add, 2);
        assertFalse(positive.isEnabled());
        assertEquals(View.VISIBLE, add.findViewById(R.id.distance_layout).getVisibility());
        edit(add, R.id.duration_minute_edit_text, "40");
        assertTrue(positive.isEnabled());

        // With the brick box ticked, saving keeps the screen open and Save turns disabled again.
        // Entering 5 km then gives the second row, saved as Run, and that save closes the screen.
        add.findViewById(R.id.brick_session_checkbox).performClick();
        save(add);
        assertFalse(add.isFinishing());
        assertFalse(positive.isEnabled());
        edit(add, R.id.distance_edit_text, "5");
        save(add);
        assertTrue(add.isFinishing());

        // The 40-minute Swim comes back first, then the 5 km Run, stored with unit KMS and marked
        // completed.
        List<Activity> rows = dao.findByReferenceDates(monday, monday);
        assertEquals(2, rows.size());
        assertEquals("Swim", rows.get(0).getType());
        assertEquals(Integer.valueOf(40), rows.get(0).getDuration().getMinute());
        assertEquals("Run", rows.get(1).getType());
        assertEquals(5.0, rows.get(1).getDistance(), 0);
        assertEquals("KMS", rows.get(1).getDistanceUnit());
        assertTrue(rows.get(1).getCompleted());
        // One change broadcast per save, two saves in all.
        assertEquals(2, broadcasts());
    }

    /** Edit: the day with off-plan rows offers Edit; Save rewrites the row and broadcasts; an emptied Run disables Save. */
    @Test
    public void editsOffPlanSession() {
        // The seeded Run has 5.0 km and 30 minutes, and the distance field shows it back as "5.0".
        seed("Run", 5.0);
        Intent intent = choose(R.id.monday, "Edit off-plan sessions");
        OffPlanEditActivity edit = App.start(OffPlanEditActivity.class, intent);
        View positive = App.positiveButton(edit);
        assertEquals("5.0", ((EditText) edit.findViewById(R.id.distance_edit_text)).getText().toString());
        // Emptying both distance and minutes leaves the Run with nothing to save, so Save is
        // disabled. A distance of 8 enables it again.
        edit(edit, R.id.distance_edit_text, "");
        edit(edit, R.id.duration_minute_edit_text, "");
        assertFalse(positive.isEnabled());
        edit(edit, R.id.distance_edit_text, "8");
        save(edit);
        assertTrue(edit.isFinishing());
        Activity row = dao.findByReferenceDates(monday, monday).get(0);
        assertEquals(8.0, row.getDistance(), 0);
        assertEquals("Run", row.getType());
        // One save, one change broadcast.
        assertEquals(1, broadcasts());
    }

    /** Delete: Delete stays disabled until a row is ticked and removes only the ticked rows. */
    @Test
    public void deletesTickedOffPlanSessions() {
        // Two rows on Monday, so the delete screen lists two entries.
        seed("Run", 5.0);
        seed("Bike", 20.0);
        OffPlanDeleteActivity delete = App.start(OffPlanDeleteActivity.class, choose(R.id.monday, "Delete off-plan sessions"));
        View positive = App.positiveButton(delete);
        assertFalse(positive.isEnabled());
        // day_contents has one child per off-plan row. The first child of the first row is the
        // control clicked to tick it.
        ViewGroup rows = (ViewGroup) delete.findViewById(R.id.day_contents);
        assertEquals(2, rows.getChildCount());
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
        // Only the ticked Run is removed, and the Bike row stays.
        save(delete);
        List<Activity> left = dao.findByReferenceDates(monday, monday);
        assertEquals(1, left.size());
        assertEquals("Bike", left.get(0).getType());
    }

    /** Options: edit/delete only on a day with off-plan rows; add metric only while Weight or Sleep is missing. */
    @Test
    public void dayOptionsFollowTheDayContents() throws Exception {
        // Monday gets a Run and a Weight metric, while Tuesday stays empty.
        seed("Run", 5.0);
        metric("Weight");
        // Monday offers edit and delete because it has an off-plan row. It still offers Add body
        // metric because Sleep Hours is missing. Tuesday has no rows, so only the two add options
        // appear.
        assertEquals("[Add off-plan session, Edit off-plan sessions, Delete off-plan sessions, Add body metric]",
                options(R.id.monday).toString());
        assertEquals("[Add off-plan session, Add body metric]", options(R.id.tuesday).toString());
        // Once Monday has both Weight and Sleep Hours, the body metric option is gone.
        metric("Sleep Hours");
        assertEquals("[Add off-plan session, Edit off-plan sessions, Delete off-plan sessions]",
                options(R.id.monday).toString());
    }

    /**
     * Opens a fresh weekly calendar, taps the day, and returns the labels of the latest alert
     * dialog, the one the tap opened.
     */
    private List<String> options(int day) {
        CalendarWeeklyActivity calendar = App.start(CalendarWeeklyActivity.class);
        calendar.findViewById(day).performClick();
        return options(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * indexOf gives -1 when the label is absent, and that position is passed to the click as is.
     * The result is null when nothing was started.
     */
    static Intent choose(int day, String option) {
        CalendarWeeklyActivity calendar = App.start(CalendarWeeklyActivity.class);
        calendar.findViewById(day).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int index = options(dialog).indexOf(option);
        dialog.getListView().performItemClick(null, index, index);
        // Idles so the item click's follow-up work has run before the started activity is read.
        App.idle();
        return shadowOf(calendar).getNextStartedActivity();
    }

    /**
     * Reads the labels through the dialog's list adapter in adapter order, using toString of each
     * item.
     */
    private static List<String> options(AlertDialog dialog) {
        List<String> out = new ArrayList<String>();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) out.add(items.getItem(i).toString());
        return out;
    }

    /**
     * A completed off-plan row on Monday with the given type, the distance in KMS, and a fixed
     * 30-minute duration.
     */
    private void seed(String type, double distance) {
        Activity activity = new Activity();
        activity.setType(type);
        activity.setCompleted(true);
        activity.setEventDate(monday);
        activity.setDistance(distance);
        activity.setDistanceUnit("KMS");
        activity.setDuration(new ActivityDuration(0, 30, 0));
        dao.insertActivity(activity);
    }

    /**
     * A body metric on Monday with both a value and a 7-hour duration set, so the same helper
     * serves Weight and Sleep Hours.
     */
    private void metric(String type) throws Exception {
        BodyMetric metric = new BodyMetric();
        metric.setType(type);
        metric.setEventDate(monday);
        metric.setValue(70.0);
        metric.setValueUnit("KMS");
        metric.setDuration(new ActivityDuration(7, 0, 0));
        new BodyMetricDao(db).insertBodyMetric(metric);
    }

    /**
     * Goes over every broadcast the application recorded so far and counts those with the off-plan
     * change action. Other actions are ignored.
     */
    private static int broadcasts() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (CHANGE.equals(sent.getAction())) count++;
        }
        return count;
    }


    /**
     * Fails with "positive action disabled" instead of clicking a disabled button. It then clicks
     * and idles, so the save has finished before the checks.
     */
    public static void save(android.app.Activity activity) {
        assertTrue("positive action disabled", App.positiveButton(activity).isEnabled());
        App.positiveButton(activity).performClick();
        App.idle();
    }

    /**
     * Sets the text and idles, so the form's reaction, such as Save enabling, is visible to the
     * next assertion.
     */
    public static void edit(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        App.idle();
    }

    /**
     * Selects a spinner position and idles, so the layout changes for that type are in place
     * before the visibility checks.
     */
    private static void type(android.app.Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.activity_type_spinner)).setSelection(position);
        App.idle();
    }
}
