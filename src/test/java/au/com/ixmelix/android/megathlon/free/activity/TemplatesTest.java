/*
 * Exercises the template list screen under Robolectric: tests grant products through App.buy,
 * start the screen and act on its expandable list through rows, each row's options dialog, the
 * plus button and the dialogs these open. Results are read back from started intents, toasts,
 * shared preferences, the billing service and the database, through new DAOs built by the helpers
 * at the bottom. The options helper finds a row by its text and returns the dialog's list, where
 * item positions 1, 2 and 3 are create plan, edit name and delete. tearDown resets billing so that
 * purchases do not leak between tests.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.blank.BlankTemplateActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.EditTemplateActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.test.TemplateSteps;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Clears the purchases made through App.buy after every test.
     */
    @After
    public void tearDown() {
        App.resetBilling();
    }

    /**
     * Picking 10 March with END gives a stored end of the 11th, one day after the pick, matching
     * the detail test, where race day is one day before the end.
     */
    @Test
    public void createsPlanFromBoughtTemplateEndingOnRaceDay() throws Exception {
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        App.acceptTerms(templates);
        ExpandableListView list = (ExpandableListView) templates.findViewById(android.R.id.list);
        assertTrue(App.hasChild(list, "1"));

        // The row's "more" view: options, item 1 "create plan from template".
        android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // Hands the row's more view to the screen's handler, which opens the options dialog read
        // on the next line.
        templates.onViewMore(row.findViewById(R.id.view_more));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Lets queued main-thread work run so the plan form dialog exists before it is fetched.
        App.idle();

        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.plan_name_edit_text)).setText("My race");
        // END makes the picked date the reference for the plan's end, not its start.
        form.findViewById(R.id.end_radio).performClick();
        ((DatePicker) form.findViewById(R.id.reference_date_picker)).updateDate(2030, Calendar.MARCH, 10);
        form.findViewById(R.id.positive_action_button).performClick();
        // Blocks until the background plan creation has finished writing.
        App.waitForWorkers();

        TrainingProgramDao dao = new TrainingProgramDao(new DatabaseManager(App.context()));
        List<TrainingProgram> plans = dao.findAll();
        assertEquals(1, plans.size());
        assertEquals("My race", plans.get(0).getName());
        Calendar end = Calendar.getInstance();
        end.setTime(plans.get(0).getEnd());
        // The picked day was 10 March; the stored end falls on the 11th.
        assertEquals(11, end.get(Calendar.DAY_OF_MONTH));
        Intent next = shadowOf(templates).getNextStartedActivity();
        assertEquals(TrainingProgramActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Only bought templates are listed, grouped by sub-category (Blank first); a buy shows on resume. */
    @Test
    public void listsOnlyBoughtTemplatesGroupedAndReloadsOnResume() {
        // setup() runs before anything is bought, so the first load shows no groups.
        ActivityController<GoogleTrainingProgramTemplateActivity> screen =
                Robolectric.buildActivity(GoogleTrainingProgramTemplateActivity.class).setup();
        assertEquals(0, list(screen.get()).getExpandableListAdapter().getGroupCount());

        App.buy(Category.TRAINING_PROGRAM, "olympic_triathlon_easy");
        App.buy(Category.TRAINING_PROGRAM, "half_ironman_easy");
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        // Pausing and resuming makes the screen reload the list, and App.idle lets that reload
        // finish.
        screen.pause().resume();
        App.idle();
        ExpandableListView list = list(screen.get());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The groups are expected as Blank, half ironman, olympic, although they were bought in
        // the reverse order, and each group holds one child.
        String[] groups = {s(R.string.blank_template), s(R.string.half_ironman), s(R.string.olympic_triathlon)};
        String[] children = {s(R.string.blank_template), s(R.string.half_ironman_easy), s(R.string.olympic_triathlon_easy)};
        assertEquals(3, adapter.getGroupCount());
        for (int g = 0; g < 3; g++) {
            assertTrue(App.contains(adapter.getGroupView(g, true, null, list), groups[g]));
            assertEquals(1, adapter.getChildrenCount(g));
            assertTrue(App.contains(adapter.getChildView(g, 0, true, null, list), children[g]));
        }
        assertFalse(App.hasChild(list, s(R.string.sprint_triathlon_easy)));
        // getBoolean defaults to true here, so the test passes only if the reload stored false.
        assertFalse(App.prefs().getBoolean("REFRESH_TEMPLATES", true));
    }

    /** Start migrates once and stores (once) a purchase the store reports, e.g. after a reinstall. */
    @Test
    public void startStoresPurchasesTheStoreReports() {
        // Deleting the app database drops what was stored locally; starting the screen must bring
        // the bought template back.
        App.buy(Category.TRAINING_PROGRAM, "half_ironman_easy");
        App.context().deleteDatabase("ttp_free.db");
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        assertTrue(App.hasChild(list(templates), s(R.string.half_ironman_easy)));
        // The false default means the test passes only if the start stored true.
        assertTrue(App.prefs().getBoolean("MIGRATED", false));
        // A second start must not store the same purchase again.
        App.start(GoogleTrainingProgramTemplateActivity.class);
        int stored = 0;
        // Counts the stored purchases for that SKU; a duplicate from the second start would make
        // this 2.
        for (IPurchase purchase : billing().findAllPurchases()) stored += purchase.getSku().equals("half_ironman_easy") ? 1 : 0;
        assertEquals(1, stored);
    }

    /** A template row opens its detail screen; the blank template row opens the blank template form. */
    @Test
    public void rowOpensDetailOrBlankTemplateForm() {
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        App.clickChild(list(templates), s(R.string.sprint_triathlon_easy));
        Intent next = shadowOf(templates).getNextStartedActivity();
        assertEquals(TrainingProgramTemplateDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen takes the template id in the "id" extra; the sprint row carries 1.
        assertEquals(1, next.getIntExtra("id", 0));
        // The blank row opens the form for a new template instead of a detail screen.
        App.clickChild(list(templates), s(R.string.blank_template));
        next = shadowOf(templates).getNextStartedActivity();
        assertEquals(BlankTemplateActivity.class.getName(), next.getComponent().getClassName());
    }

    /** "Edit template name" (user templates only) saves name and description; Save needs both. */
    @Test
    public void renamesUserTemplate() {
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        int id = TemplateSteps.createUserTemplate("Base", 1);
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        // A default template's row offers two options; a user template's row offers position 2 for
        // editing the name and, in the delete test, position 3.
        assertEquals(2, options(templates, s(R.string.sprint_triathlon_easy)).getAdapter().getCount());
        options(templates, "Base").performItemClick(null, 2, 2);
        App.idle();
        // The intent started by that option is replayed into a new EditTemplateActivity, which
        // shows the template's current name.
        EditTemplateActivity edit = App.start(EditTemplateActivity.class, shadowOf(templates).getNextStartedActivity());
        EditText name = (EditText) edit.findViewById(R.id.name_edit_text);
        assertEquals("Base", name.getText().toString());
        // A name of only whitespace disables Save.
        name.setText(" ");
        assertFalse(App.positiveButton(edit).isEnabled());
        name.setText("Build");
        ((EditText) edit.findViewById(R.id.description_edit_text)).setText("Build phase");
        App.positiveButton(edit).performClick();

        // Save finishes the activity and writes the name to the template row, and the name and
        // description to the product whose SKU is user_sku_ followed by the template id.
        assertTrue(edit.isFinishing());
        assertEquals("Build", templateDao().findById(id).getName());
        MegathlonProduct product = billing().findProductBySku("user_sku_" + id);
        assertEquals("Build", product.getName());
        assertEquals("Build phase", product.getDescription());
        // The false default means only a stored true passes; the list test shows that a reload
        // sets it back to false.
        assertTrue(App.prefs().getBoolean("REFRESH_TEMPLATES", false));
    }

    /** "Delete template" removes template, weeks, days and its product; its plans stay, unlinked. */
    @Test
    public void deletesUserTemplate() {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        int id = TemplateSteps.createUserTemplate("Base", 1);
        // The week id is read before deleting, because lookups by template id find nothing
        // afterwards.
        int weekId = templateDao().findWeeksByProgramTemplateId(id).get(0).getId();
        // A plan started today from this template checks that the delete keeps plans.
        new TrainingProgramService(App.context()).createWithTransaction((long) id, StartEndEnum.START, new Date(), "Plan", null);
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        // Position 3 is delete; it opens a confirm dialog whose positive button carries it out.
        options(templates, "Base").performItemClick(null, 3, 3);
        App.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_action_button).performClick();

        assertFalse(App.hasChild(list(templates), "Base"));
        assertEquals(s(R.string.delete_template_successful), ShadowToast.getTextOfLatestToast());
        // For a missing template, findById returns an object whose id is null, not null itself.
        assertNull(templateDao().findById(id).getId());
        assertTrue(templateDao().findWeeksByProgramTemplateId(id).isEmpty());
        assertTrue(templateDao().findActivitiesByWeekTemplateId(weekId).isEmpty());
        Cursor plan = new DatabaseManager(App.context()).getReadableDatabase().rawQuery("select fk_tpt_id from training_program", null);
        // The one plan remains, with its template link column set to NULL.
        assertTrue(plan.getCount() == 1 && plan.moveToFirst() && plan.isNull(0));
        plan.close();
        // No purchase row is left for the template's SKU, and the billing service no longer finds
        // a product for it.
        Cursor purchase = new DatabaseManager(App.context()).getReadableDatabase().rawQuery("select _id from purchasev3 where sku=?", new String[] {"user_sku_" + id});
        assertEquals(0, purchase.getCount());
        purchase.close();
        assertNull(billing().findProductBySku("user_sku_" + id));
    }

    /** The "+" button opens the shop for training plans. */
    @Test
    public void plusOpensShopForTrainingPlans() {
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        View plus = templates.findViewById(R.id.plus_button);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        Intent next = shadowOf(templates).getNextStartedActivity();
        assertEquals(GoogleShopActivity.class.getName(), next.getComponent().getClassName());
        // The category extra holds the enum constant's name as a string.
        assertEquals("TRAINING_PROGRAM", next.getStringExtra("category"));
    }

    /** Taps the row's "more" icon and returns the options list it offers. */
    private static ListView options(GoogleTrainingProgramTemplateActivity templates, String text) {
        // Searches group by group and child by child, and clicks the more view of the first row
        // whose text contains the given text; each row is a new view built by the adapter.
        ExpandableListView list = list(templates);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (App.contains(row, text)) {
                    row.findViewById(R.id.view_more).performClick();
                    return ShadowAlertDialog.getLatestAlertDialog().getListView();
                }
            }
        }
        // Fails the test when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    private static ExpandableListView list(GoogleTrainingProgramTemplateActivity templates) {
        return (ExpandableListView) templates.findViewById(android.R.id.list);
    }

    /**
     * Builds a new DAO over a new DatabaseManager on every call.
     */
    private static TrainingProgramTemplateDao templateDao() {
        return new TrainingProgramTemplateDao(new DatabaseManager(App.context()));
    }

    /**
     * Builds a new billing service over a new DatabaseManager on every call, for reading purchases
     * and products.
     */
    private static MegathlonLocalInAppBillingService billing() {
        return new MegathlonLocalInAppBillingService(new DatabaseManager(App.context()));
    }

    /**
     * Resolves a string resource; the tests use it to match group and row texts.
     */
    private static String s(int id) {
        return App.context().getString(id);
    }
}
