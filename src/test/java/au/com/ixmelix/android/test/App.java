package au.com.ixmelix.android.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.billing.v3.InAppBillingService;
import au.com.ixmelix.android.megathlon.free.activity.GoogleShopActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;

/**
 * Test support: drives the app's screens the way a user does.
 */
public final class App {

    private static final List<String> paid = new ArrayList<String>();

    private App() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity to its resumed state and lets its posted work run. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** Accepts the terms and conditions through the dialog the app offers on its first start. */
    public static void acceptTerms(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Buys a product through the shop, with the billing stand-in told (test-only) that the user pays.
     */
    public static void buy(MegathlonProduct.Category category, String sku) {
        InAppBillingService.setPaid(sku, true);
        paid.add(sku);
        Intent intent = new Intent(context(), GoogleShopActivity.class).putExtra("category", category.name());
        GoogleShopActivity shop = start(GoogleShopActivity.class, intent);
        ExpandableListView list = (ExpandableListView) shop.findViewById(android.R.id.list);
        clickChild(list, sku);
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
                View row = adapter.getChildView(g, c, false, null, list);
                if (contains(row, text)) {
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
        return texts(view).contains(text) || texts(view).toString().contains(text);
    }

    /** The texts of the view tree, hidden ones included (rows carry hidden ids and keys). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for the app's worker threads (plan creation) and runs what they post back. */
    public static void waitForWorkers() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().contains("ProgressThread") && thread.isAlive()) busy = true;
            }
            if (!busy) break;
            Thread.sleep(20);
        }
        idle();
    }
}
