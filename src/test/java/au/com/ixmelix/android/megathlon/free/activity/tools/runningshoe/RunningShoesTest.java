/*
 * Robolectric tests drive the running shoe list, its add and edit forms and its notify settings
 * through the UI, and check the results in RunningShoeDao and the shared preferences. setUp builds
 * the list screen to its resumed state and keeps its controller. That way back() can pause and
 * resume the same screen so it reloads after a form or a database change. Forms are opened by
 * clicking, then started from the intent the list asked for.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

@RunWith(RobolectricTestRunner.class)
public class RunningShoesTest {

    private RunningShoeDao dao;
    /**
     * Kept so back() can cycle the same screen through pause and resume.
     */
    private ActivityController<RunningShoesActivity> controller;
    private RunningShoesActivity screen;

    @Before
    public void setUp() {
        dao = new RunningShoeDao(new DatabaseManager(App.context()));
        controller = Robolectric.buildActivity(RunningShoesActivity.class).setup();
        screen = controller.get();
    }

    /** Back on the list after a form or a change elsewhere: the list reloads on resume. */
    private List<String> back() {
        // Pause then resume is what reloads the list; idling lets the reload's posted work finish.
        controller.pause().resume();
        App.idle();
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the first three texts of each row are kept, with the name first and the
            // distance text third, so get(2) of the result is the first row's distance.
            rows.addAll(App.texts(list.getAdapter().getView(i, null, list)).subList(0, 3));
        }
        return rows;
    }

    /**
     * Looks the shoe up by exact name in the stored rows; the AssertionError makes a missing shoe
     * fail the test.
     */
    private RunningShoe shoe(String name) {
        for (RunningShoe shoe : dao.findAll()) if (shoe.getName().equals(name)) return shoe;
        throw new AssertionError("no shoe " + name);
    }

    /** Opens the add form from "+" and fills in the name. */
    private RunningShoesAddActivity add(String name, boolean makeDefault) {
        App.clickButton(screen, "+");
        RunningShoesAddActivity form = App.startNext(screen, RunningShoesAddActivity.class);
        // Save starts disabled while the name is empty.
        assertFalse(App.positiveButton(form).isEnabled());
        ((EditText) form.findViewById(R.id.name_edit_text)).setText(name);
        // performClick toggles the checkbox, so it ends up ticked only when asked.
        if (makeDefault) form.findViewById(R.id.default_shoe_checkbox).performClick();
        App.positiveButton(form).performClick();
        return form;
    }

    private void choose(String shoe, int option) {
        App.clickItem(screen.getListView(), shoe);
        // The item position and id are both the option index; the tests use 0 to delete and 1 to
        // open the edit form.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        App.idle();
    }

    /** Add: the first shoe becomes the default; ticking default on another moves it, so exactly one default stays. */
    @Test
    public void addsShoesKeepingExactlyOneDefault() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_message_layout).getVisibility());
        // The first shoe is saved without default ticked, yet it is stored as default and a toast
        // says so.
        RunningShoesAddActivity form = add("Pegasus", false);
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.running_shoe_added_new_default), ShadowToast.getTextOfLatestToast());
        assertTrue(shoe("Pegasus").getDefaultShoe());

        // Ticking default on Kayano takes it off Pegasus; Trail, added unticked afterwards, leaves
        // Kayano as default.
        add("Kayano", true);
        add("Trail", false);
        assertFalse(shoe("Pegasus").getDefaultShoe());
        assertTrue(shoe("Kayano").getDefaultShoe());
        assertFalse(shoe("Trail").getDefaultShoe());
        // Only the default shoe's name carries "(default)" in the list.
        assertTrue(back().containsAll(Arrays.asList("Pegasus", "Kayano(default)", "Trail")));
        assertEquals(View.GONE, screen.findViewById(R.id.empty_message_layout).getVisibility());
    }

    /** A tap offers "Delete" (at once) and "Edit" (the form filled in; a blank name disables Save). */
    @Test
    public void tapDeletesOrEditsShoe() {
        add("Pegasus", false);
        add("Kayano", false);
        back();
        choose("Kayano", 1);
        RunningShoesEditActivity form = App.startNext(screen, RunningShoesEditActivity.class);
        EditText name = (EditText) form.findViewById(R.id.name_edit_text);
        assertEquals("Kayano", name.getText().toString());
        // A name of only a space counts as blank, so Save is disabled.
        name.setText(" ");
        assertFalse(App.positiveButton(form).isEnabled());
        name.setText("Kayano 30");
        // Ticking default while editing moves the default away from Pegasus.
        form.findViewById(R.id.default_shoe_checkbox).performClick();
        App.positiveButton(form).performClick();
        assertTrue(shoe("Kayano 30").getDefaultShoe());
        assertFalse(shoe("Pegasus").getDefaultShoe());

        back();
        // Delete runs straight from the dialog with no confirmation step; the one row left is the
        // renamed default.
        choose("Pegasus", 0);
        assertEquals(1, dao.findAll().size());
        assertEquals("Kayano 30(default)", App.texts(screen.getListView().getAdapter().getView(0, null, null)).get(0));
        assertEquals(1, screen.getListView().getAdapter().getCount());
    }

    /** Distance of plan and off-plan runs (miles converted) and % of the threshold; notify flag and threshold go to prefs. */
    @Test
    public void showsDistanceCoveredAndSavesNotifySettings() {
        add("Pegasus", false);
        RunningShoe pegasus = shoe("Pegasus");
        // Every Run of the plan's first week gets 10 km and this shoe. An off-plan run of 5 miles
        // is added on top, so the shown total sums plan and off-plan runs, with miles converted.
        int plan = App.createPlan("sprint_triathlon_easy", "Spring", DateUtils.today());
        TrainingProgramDao plans = new TrainingProgramDao(new DatabaseManager(App.context()));
        for (Activity run : plans.findActivitiesByWeekId(plans.findWeeksByTrainingProgramId(plan).get(0).getId())) {
            if ("Run".equals(run.getType())) plans.updateActivityDetails(run.getId(), null, 10.0, "KMS", null, pegasus);
        }
        Activity offPlan = new Activity();
        offPlan.setType("Run");
        offPlan.setDistance(5.0);
        offPlan.setDistanceUnit("MILES");
        offPlan.setRunningShoe(pegasus);
        new OffPlanActivityDao(new DatabaseManager(App.context())).insertActivity(offPlan);
        // 18.0 km against the default 1000 threshold is 1.8%.
        assertEquals("18.0 kms (1.8%)", back().get(2));

        CheckBox notify = (CheckBox) screen.findViewById(R.id.notify_message_checkbox);
        EditText threshold = (EditText) screen.findViewById(R.id.notify_message_editText);
        assertEquals("1000", threshold.getText().toString());
        // The threshold field stays disabled until the notify box is ticked.
        assertFalse(threshold.isEnabled());
        notify.performClick();
        // Both changes reach the preferences at once, with no save button involved.
        assertTrue(App.prefs().getBoolean("RUNNING_SHOE_NOTIFY_FLAG", false));
        assertTrue(threshold.isEnabled());
        threshold.setText("500");
        // Clearing the field after typing 500 leaves 500 stored, so an empty threshold is not
        // written.
        threshold.setText("");
        assertEquals(500, App.prefs().getInt("RUNNING_SHOE_NOTIFY_THRESHOLD", 0));
        // The same 18.0 km against the new 500 threshold gives 3.6%.
        assertEquals("18.0 kms (3.6%)", back().get(2));
    }
}
