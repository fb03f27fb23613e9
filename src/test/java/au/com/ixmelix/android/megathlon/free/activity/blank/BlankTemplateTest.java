/*
 * Robolectric tests of the form that creates a user training-program template once the
 * blank_template product is bought. The first test fills and submits the form, then checks the
 * template, weeks and days written to the database, the user product and purchase added to local
 * billing, and that the template list shows the new name. The second checks which inputs keep the
 * create button disabled, and that a 53-week plan is refused with a dialog after the click.
 */
package au.com.ixmelix.android.megathlon.free.activity.blank;

import static au.com.ixmelix.android.test.TemplateSteps.fill;
import static au.com.ixmelix.android.test.App.positiveButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.megathlon.free.activity.GoogleTrainingProgramTemplateActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

@RunWith(RobolectricTestRunner.class)
public class BlankTemplateTest {

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /** Create writes template (id 200), weeks, 7 days each, race day last, and an owned user product. */
    @Test
    public void createsUserTemplateOwnedAndListed() {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        BlankTemplateActivity form = App.start(BlankTemplateActivity.class);
        // The arguments are name, description, number of weeks as typed text, and the event-type
        // position; 5 is the choice that ends up as SubCategory.IRONMAN.
        fill(form, "Winter base", "Base build", "3", 5);
        positiveButton(form).performClick();
        // Idling runs the work posted by the click before the results are checked.
        App.idle();

        assertTrue(form.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(TrainingProgramTemplateDetailActivity.class.getName(), next.getComponent().getClassName());
        int id = next.getIntExtra("id", 0);
        // The exact id matters because it also forms the product SKU, user_sku_200, looked up
        // below.
        assertEquals(200, id);
        TrainingProgramTemplateDao dao = new TrainingProgramTemplateDao(new DatabaseManager(App.context()));
        assertEquals("Winter base", dao.findById(id).getName());
        assertEquals(3, dao.findWeeksByProgramTemplateId(id).size());
        for (WeekTemplate week : dao.findWeeksByProgramTemplateId(id)) {
            assertEquals(7, dao.findActivitiesByWeekTemplateId(week.getId()).size());
            for (ActivityTemplate day : dao.findActivitiesByWeekTemplateId(week.getId())) {
                // The race day is day 7 of the last week, week 3, so the other 20 of the 21 days
                // are rest days.
                boolean raceDay = week.getNumber() == 3 && day.getWeekDayId() == 7;
                assertEquals(raceDay ? "Triathlon Day" : "No training", day.getType());
            }
        }
        MegathlonLocalInAppBillingService billing = new MegathlonLocalInAppBillingService(new DatabaseManager(App.context()));
        MegathlonProduct product = billing.findProductBySku("user_sku_" + id);
        // The product points back at the template through its reference id and takes its
        // description from the form.
        assertEquals(Integer.valueOf(id), product.getReferenceId());
        assertEquals(MegathlonProduct.SubCategory.IRONMAN, product.getSubCategory());
        assertEquals("Base build", product.getDescription());
        IPurchase owned = null;
        for (IPurchase purchase : billing.findAllPurchases()) {
            if (purchase.getSku().equals(product.getSku())) owned = purchase;
        }
        // The template is owned through a purchase of item type "user" whose state is 0.
        assertEquals("user", owned.getItemType());
        assertEquals(0, owned.getState().intValue());

        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        // The template list shows the new name once the template, product and purchase exist.
        assertTrue(App.hasChild((ExpandableListView) templates.findViewById(android.R.id.list), "Winter base"));
    }

    /** Create needs name, description, event type and duration > 0; over 52 weeks is refused. */
    @Test
    public void createNeedsAllFieldsAndAtMost52Weeks() {
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        BlankTemplateActivity form = App.start(BlankTemplateActivity.class);
        assertFalse(positiveButton(form).isEnabled());
        // Each fill replaces all four inputs; a type position of 0, a blank name or 0 weeks keeps
        // the button disabled.
        fill(form, "Long", "Too long", "3", 0);
        assertFalse(positiveButton(form).isEnabled());
        fill(form, " ", "Too long", "3", 2);
        assertFalse(positiveButton(form).isEnabled());
        fill(form, "Long", "Too long", "0", 2);
        assertFalse(positiveButton(form).isEnabled());
        fill(form, "Long", "Too long", "53", 2);
        // 53 weeks still enables the button, so the 52-week limit is checked only on the click.
        assertTrue(positiveButton(form).isEnabled());

        positiveButton(form).performClick();
        App.idle();
        // The refusal comes as an alert dialog: the form stays open, no activity starts and no
        // template with id 200 is written.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The lookup for a missing template is expected to return an object whose id is null
        // rather than null itself.
        assertNull(new TrainingProgramTemplateDao(new DatabaseManager(App.context())).findById(200).getId());
    }
}
