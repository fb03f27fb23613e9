package au.com.ixmelix.android.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateContext;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateService;

/**
 * Test support for plan screens: a plan made from a template bought in the shop, its detail
 * screen and its day options.
 */
public final class Plans {

    /**
     * Static helpers only; never instantiated.
     */
    private Plans() {
    }

    public static TrainingProgramDao dao() {
        return new TrainingProgramDao(new DatabaseManager(App.context()));
    }

    /** The Monday of this week moved by the given number of weeks, at midnight. */
    public static Date monday(int weeks) {
        Calendar c = Calendar.getInstance();
        // Stepping back one day at a time reaches the same Monday whatever the locale's first day
        // of week. A Sunday goes back six days and a Monday stays put.
        c.setTime(DateUtils.today());
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, -1);
        // weeks = 2 gives the Monday two weeks on, and weeks = -1 gives last week's Monday.
        c.add(Calendar.DATE, 7 * weeks);
        return c.getTime();
    }

    /**
     * Buys the template in the shop (once) and creates a plan from it starting on the given date, as
     * the app's plan worker does. Returns the plan.
     */
    public static TrainingProgram create(String sku, Date start, String name) {
        MegathlonLocalInAppBillingService billing = new MegathlonLocalInAppBillingService(new DatabaseManager(App.context()));
        // owned ends true if any listed training-program product has this sku, so a second call
        // with the same sku doesn't buy it again.
        boolean owned = false;
        for (MegathlonProduct p : billing.findProducts(Category.TRAINING_PROGRAM, true)) owned |= p.getSku().equals(sku);
        if (!owned) App.buy(Category.TRAINING_PROGRAM, sku);
        // createPlan returns the new plan's id, which is read back through a fresh DAO.
        return dao().findById(App.createPlan(sku, name, start));
    }

    /** A plan of the given number of weeks made from a custom template (blank template bought in the shop). */
    public static TrainingProgram custom(int weeks, Date start) {
        // A user template can only be made once the blank template is owned.
        App.buy(Category.TRAINING_PROGRAM, "blank_template");
        TrainingTemplateContext template = new TrainingTemplateContext();
        template.setName("Custom");
        template.setDescription("Custom");
        template.setDuration(weeks);
        template.setEventType("SPRINT_TRIATHLON");
        // The user template's sku is "user_sku_" plus the id create returns, so id 7 gives
        // "user_sku_7".
        return create("user_sku_" + new TrainingTemplateService(App.context()).create(template), start, "Custom");
    }

    /** The first text view of the tree whose text contains the given text, or null. */
    public static TextView textView(View view, String text) {
        // Depth-first, checking a view before its children. The match is on containment, so "Mon"
        // also matches "Monday".
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A one-week sprint plan (Swim, Bike, Run, 3 rest days, Triathlon Day) starting on the given date. */
    public static TrainingProgram sprint(Date start) {
        return create("sprint_triathlon_easy", start, "Race");
    }

    public static TrainingProgramDetailActivity open(int planId) {
        // The detail screen reads the plan id from the "id" extra.
        Intent intent = new Intent(App.context(), TrainingProgramDetailActivity.class).putExtra("id", planId);
        return App.start(TrainingProgramDetailActivity.class, intent);
    }

    /** The activities of a day (1 = first day) of the plan's first week. */
    public static List<Activity> day(TrainingProgram plan, int day) {
        TrainingProgramDao dao = dao();
        // day is a WeekDayEnum id looked up in week number 1 of the plan.
        return dao.findActivitiesByWeekIdAndWeekDayId(dao.findWeekByTrainingProgramIdAndWeekNumber(plan.getId(), 1).getId(), day);
    }

    /** Taps a day of the shown week and starts the screen it opens. */
    public static <T extends android.app.Activity> T tap(TrainingProgramDetailActivity detail, int day, Class<T> type) {
        detail.findViewById(WeekDayEnum.getById(day).getResourceId()).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap consumes one started
        // screen.
        return App.start(type, shadowOf(detail).getNextStartedActivity());
    }


    /** Clicks the positive button and returns the message of the validation dialog it shows, if any. */
    public static String submit(android.app.Activity screen) {
        // A dialog left over from earlier must not be reported, so the latest dialog is taken
        // before the click.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        App.positiveButton(screen).performClick();
        App.idle();
        AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
        // The same instance after the click means no new dialog was shown. A dialog with no
        // message gives "null".
        return after == before || after == null ? null : String.valueOf(shadowOf(after).getMessage());
    }

    /** Long-presses a day of the shown week and returns the options dialog. */
    public static AlertDialog options(TrainingProgramDetailActivity detail, int day) {
        detail.findViewById(WeekDayEnum.getById(day).getResourceId()).performLongClick();
        // The long press queues its work, so the dialog appears only after idling.
        App.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String[] labels(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] out = new String[list.getAdapter().getCount()];
        // Items come back in list order, as their String.valueOf text.
        for (int i = 0; i < out.length; i++) out[i] = String.valueOf(list.getAdapter().getItem(i));
        return out;
    }

    /** Chooses a day option and returns the intent of the screen it starts. */
    public static Intent choose(TrainingProgramDetailActivity detail, int day, int label) {
        AlertDialog dialog = options(detail, day);
        // label is a string resource id and must match an option's text exactly.
        String text = detail.getString(label);
        String[] labels = labels(dialog);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(text)) {
                // No row view is passed, and the id is the same as the position.
                dialog.getListView().performItemClick(null, i, i);
                App.idle();
                return shadowOf(detail).getNextStartedActivity();
            }
        }
        // Fails the test when the dialog has no option with that text.
        throw new AssertionError("no option " + text);
    }
}
