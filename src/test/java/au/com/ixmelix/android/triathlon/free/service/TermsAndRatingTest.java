/*
 * Drives the terms dialog and the rate prompt through real screens and reads the outcome from
 * shared preferences. Dialogs are found by title on the latest alert dialog. Every offer() call
 * starts the Plans screen again, so the prompt's conditions are checked afresh. Time passing is
 * simulated by rewriting the stored acceptance date. Plans are made through the template options
 * and form as a user would, and the test waits for the worker that creates them.
 */
package au.com.ixmelix.android.triathlon.free.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.GoogleTrainingProgramTemplateActivity;
import au.com.ixmelix.android.megathlon.free.activity.SettingsActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class TermsAndRatingTest {

    /**
     * Set by each offer() call, so later assertions read the intent and strings of the Plans
     * screen started last.
     */
    private TrainingProgramActivity plans;

    /**
     * Runs after every test, failing ones included.
     */
    @After
    public void tearDown() {
        App.resetBilling();
    }

    /** The terms can't be dismissed; Decline closes the screen, they come back (Settings says not accepted) until accepted. */
    @Test
    public void declinedTermsCloseScreenAndReturnUntilAccepted() {
        Activity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        AlertDialog terms = terms();
        // Not cancelable, so Back can't dismiss it and only its buttons close it.
        assertFalse(shadowOf(terms).isCancelable());
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(templates.isFinishing());
        // The default is true, so this passes only if false was stored on decline.
        assertFalse(App.prefs().getBoolean("TERMS_AND_CONDITIONS_ACCEPTED", true));
        // The default is 0, so a positive value proves that a date is written even on decline.
        assertTrue(App.prefs().getLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", 0) > 0);

        SettingsActivity settings = App.start(SettingsActivity.class);
        ListView list = settings.getListView();
        // Renders the fifth settings row and looks for the not-accepted message in it.
        assertTrue(App.contains(list.getAdapter().getView(4, null, list), settings.getString(R.string.terms_and_conditions_not_accepted_message)));
        // Declined terms show again on Settings; accepting them there keeps the screen open,
        // unlike declining.
        terms().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(settings.isFinishing());
        assertTrue(App.prefs().getBoolean("TERMS_AND_CONDITIONS_ACCEPTED", false));

        App.start(TrainingProgramActivity.class);
        // Once the terms are accepted, another screen shows none.
        assertNull(terms());
    }

    /** No prompt with one bought product (free gifts don't count) or before a week since the terms; Rate opens the store and ends it. */
    @Test
    public void ratePromptWaitsForTwoBuysAndAWeekThenRateEndsIt() {
        // One bought program: with three plans and eight days since the terms, the buy count is
        // the only condition not met.
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        App.acceptTerms(App.start(GoogleTrainingProgramTemplateActivity.class));
        for (int i = 1; i <= 3; i++) createPlan("Plan " + i);
        termsAcceptedDaysAgo(8);
        assertNull(offer());

        App.buy(Category.TOOL, "race_checklist");
        // The second buy makes the prompt appear; dismissing it without a choice sets no flag, so
        // it can come back.
        offer().dismiss();
        // Six days is less than a week, so no prompt.
        termsAcceptedDaysAgo(6);
        assertNull(offer());

        termsAcceptedDaysAgo(8);
        AlertDialog prompt = offer();
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        // Rate starts a view intent on the store page of the app's own package.
        Intent store = shadowOf(plans).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + plans.getPackageName()), store.getData());
        assertTrue(App.prefs().getBoolean("RATE_ME_RATED_FLAG", false));
        assertNull(offer());
    }

    /** No prompt before 3 plans; Later puts it off one month, No thanks ends it. */
    @Test
    public void ratePromptWaitsForThreePlansThenLaterAndNoThanks() {
        // Two buys and accepted terms come first, so only the plan count holds the prompt back.
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        App.buy(Category.TOOL, "race_checklist");
        App.acceptTerms(App.start(GoogleTrainingProgramTemplateActivity.class));
        createPlan("Plan 1");
        createPlan("Plan 2");
        termsAcceptedDaysAgo(8);
        assertNull(offer());

        createPlan("Plan 3");
        // The neutral button is Later.
        offer().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        App.idle();
        assertEquals(plans.getString(R.string.rate_me_remind_later_message), ShadowToast.getTextOfLatestToast());
        // The expected date is today plus one calendar month; Calendar clamps the day, so 31
        // January becomes the last day of February.
        Calendar later = Calendar.getInstance();
        later.setTime(DateUtils.today());
        later.add(Calendar.MONTH, 1);
        assertEquals(later.getTimeInMillis(), App.prefs().getLong("RATE_ME_REMIND_LATER", 0));
        assertNull(offer());

        // Setting the reminder to today's value acts as if the month had passed.
        App.prefs().edit().putLong("RATE_ME_REMIND_LATER", DateUtils.today().getTime()).commit();
        // The negative button is No thanks, which stores the reject flag and ends the prompt.
        offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(App.prefs().getBoolean("RATE_ME_REJECT", false));
        assertNull(offer());
    }

    /** The terms dialog if one is showing. */
    private static AlertDialog terms() {
        return showing(R.string.terms_and_conditions_title);
    }

    /** Opens the Plans screen and returns the rate prompt it shows, if any. */
    private AlertDialog offer() {
        plans = App.start(TrainingProgramActivity.class);
        return showing(R.string.rate_me_title);
    }

    /**
     * Returns the latest alert dialog only if it is still showing and has the given title; a
     * dismissed or different dialog gives null.
     */
    private static AlertDialog showing(int title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean shown = dialog != null && dialog.isShowing()
                && App.context().getString(title).equals(shadowOf(dialog).getTitle().toString());
        return shown ? dialog : null;
    }

    /** Time passing: the terms were accepted the given number of days ago. */
    private static void termsAcceptedDaysAgo(int days) {
        // Written as epoch milliseconds, the given number of days before now.
        long date = DateUtils.addDays(new Date(), -days).getTime();
        App.prefs().edit().putLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", date).commit();
    }

    /** Creates a plan from the first listed template through its options dialog, as a user does. */
    private static void createPlan(String name) {
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        ExpandableListView list = (ExpandableListView) templates.findViewById(android.R.id.list);
        // Renders the first child row of the first group, whose view_more button opens the
        // template's options.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.view_more).performClick();
        // Picks the option at position 1, which leads to the plan form.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        App.idle();
        // The form is the latest dialog of any kind, not an alert dialog; its date picker takes a
        // 0-based month, hence Calendar.MARCH.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.plan_name_edit_text)).setText(name);
        ((DatePicker) form.findViewById(R.id.reference_date_picker)).updateDate(2030, Calendar.MARCH, 10);
        form.findViewById(R.id.positive_action_button).performClick();
        try {
            // Plan creation runs on a worker, so the test waits for it before it checks the screen
            // that was started.
            App.waitForWorkers();
        } catch (InterruptedException e) {
            // An interruption becomes a test failure because this helper declares no checked
            // exception.
            throw new AssertionError(e);
        }
        // The form must have led to another screen being started.
        assertNotNull(shadowOf(templates).getNextStartedActivity());
    }
}
