package au.com.ixmelix.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import au.com.ixmelix.android.billing.v3.InAppBillingService;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.GoogleShopActivity;
import au.com.ixmelix.android.megathlon.free.activity.ToolsActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

/**
 * Test support: drives the app's screens the way a user does.
 */
public final class App {

    /**
     * Static, so it outlives each test; resetBilling must run after any test that pays.
     */
    private static final List<String> paid = new ArrayList<String>();

    private App() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // Tests read and write settings through this file name; it must match the file the app
        // uses.
        return context().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity to its resumed state and lets its posted work run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before posted work is run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** Accepts the terms and conditions through the dialog the app offers on its first start. */
    public static void acceptTerms(Activity activity) {
        // The terms dialog must be the latest dialog shown and an AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Buys a product through the shop, with the billing stand-in told (test-only) that the user pays.
     */
    public static void buy(MegathlonProduct.Category category, String sku) {
        InAppBillingService.setPaid(sku, true);
        // Recorded so resetBilling can undo it; set before the shop opens so the purchase goes
        // through as paid.
        paid.add(sku);
        Intent intent = new Intent(context(), GoogleShopActivity.class).putExtra("category", category.name());
        GoogleShopActivity shop = start(GoogleShopActivity.class, intent);
        ExpandableListView list = (ExpandableListView) shop.findViewById(android.R.id.list);
        clickChild(list, sku);
        // A bought product is no longer listed in the shop.
        assertTrue("not bought: " + sku, !hasChild(list, sku));
    }

    /** Tells the billing stand-in (test-only) that the user pays for the SKU, without buying it. */
    public static void pay(String sku) {
        InAppBillingService.setPaid(sku, true);
        paid.add(sku);
    }

    /** Undoes every test-only payment, so the next test's device owns nothing again. */
    public static void resetBilling() {
        for (String sku : paid) InAppBillingService.setPaid(sku, false);
        paid.clear();
    }

    /** Clicks the child row of an expandable list that shows the given text. */
    public static void clickChild(ExpandableListView list, String text) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Rows are built from the adapter, so children of collapsed groups are searched
                // too.
                View row = adapter.getChildView(g, c, false, null, list);
                if (contains(row, text)) {
                    // The group must be expanded first; a collapsed group's children have no flat
                    // list position.
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, adapter.getChildId(g, c));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static boolean hasChild(ExpandableListView list, String text) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (contains(adapter.getChildView(g, c, false, null, list), text)) return true;
            }
        }
        return false;
    }

    /** Clicks the row of a plain list that shows the given text. */
    public static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a visible text of the view tree equals or contains the given text. */
    public static boolean contains(View view, String text) {
        // The second test matches across views: the joined list reads "[a, b]", so "a, b" matches
        // two separate texts.
        return texts(view).contains(text) || texts(view).toString().contains(text);
    }

    /** The texts of the view tree, hidden ones included (rows carry hidden ids and keys). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // EditTexts and buttons are TextViews too; texts are collected depth-first, parent before
        // children.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the last one was dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for the app's worker threads (plan creation) and runs what they post back. */
    public static void waitForWorkers() throws InterruptedException {
        // Waits at most about 2 s (100 × 20 ms), then goes on without failing even if a worker is
        // still alive.
        for (int i = 0; i < 100; i++) {
            idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Workers are recognised only by a class name containing "ProgressThread".
                if (thread.getClass().getName().contains("ProgressThread") && thread.isAlive()) busy = true;
            }
            if (!busy) break;
            Thread.sleep(20);
        }
        // A last idle runs whatever the final worker posted.
        idle();
    }

    /** Starts the screen the given one asked for last, with the intent it built. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // Reading the next started activity consumes it, so a second call returns the one after.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Opens a tool the way a user does: the row of the tools list. */
    public static <T extends Activity> T openTool(String name, Class<T> type) {
        ToolsActivity tools = start(ToolsActivity.class);
        clickItem(tools.getListView(), name);
        return startNext(tools, type);
    }

    /** Mounts external storage; granted: the storage permission a target-SDK-22 app gets at install. */
    public static void mountStorage(boolean granted) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted only when asked for; storage is mounted either way.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates a plan from a template as the app's plan worker does; returns the plan's id. */
    public static int createPlan(String sku, String name, Date start) {
        DatabaseManager db = new DatabaseManager(context());
        long template = new MegathlonLocalInAppBillingService(db).findProductBySku(sku).getReferenceId();
        new TrainingProgramService(context()).createWithTransaction(template, StartEndEnum.START, start, name, null);
        for (TrainingProgram plan : new TrainingProgramDao(db).findAll()) {
            // The first plan with that name is returned, so names should be unique within a test.
            if (name.equals(plan.getName())) return plan.getId();
        }
        throw new AssertionError("no plan " + name);
    }

    /** Runs the main looper until the condition holds (for work the app does on background threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most about 10 s (500 × 20 ms) before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Clicks the button of a screen that shows the given text (for buttons wired by android:onClick without an id). */
    public static void clickButton(Activity activity, String text) {
        View button = withText(activity.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text);
        // A disabled button fails the test instead of being clicked without effect.
        assertTrue(text + " disabled", button.isEnabled());
        button.performClick();
        idle();
    }

    /** The view of the tree whose text equals the given text, or null. */
    public static View withText(View view, String text) {
        // Needs an exact text match, unlike contains(); the first match depth-first wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The positive (save/add) button of a form's cancel/positive action bar. */
    public static View positiveButton(Activity form) {
        // Relies on the positive button being the second child of the action bar.
        return ((ViewGroup) form.findViewById(R.id.negative_positive_action_bar_id)).getChildAt(1);
    }
}
