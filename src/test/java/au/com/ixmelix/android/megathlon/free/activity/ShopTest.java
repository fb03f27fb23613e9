/*
 * Checks the in-app shop screen for the two product categories, templates and tools, under
 * Robolectric. The category goes in as an intent extra. The shop's expandable list is read row by
 * row through each row's sku text view, and rows are acted on through their "more" options dialog
 * or a long press. Purchases are driven through App's billing helpers. Results are checked in
 * three places: the local purchase records, with the gift purchases filtered out; the tools
 * screen's list of names; and the preference flags that purchases set. Billing is reset after
 * every test.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.billing.v3.domain.IPurchase;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The display names the tools screen shows for the two tools that are sold.
     */
    private static final String CHECKLIST = "Race checklist";
    private static final String CALCULATOR = "Training fatigue calculator";

    @After
    public void tearDown() {
        // JUnit runs this after every test, including a failed one, so billing is reset no matter
        // how the test ended.
        App.resetBilling();
    }

    /** The template shop lists every template not owned, under its race group, with no tool promotion. */
    @Test
    public void listsUnownedTemplatesByRaceGroup() {
        GoogleShopActivity shop = shop(Category.TRAINING_PROGRAM);
        ExpandableListView list = list(shop);
        // The groups must appear in exactly this order, ten race groups in all.
        assertEquals(Arrays.asList("Blank template", "Ironman", "Half Ironman", "Olympic triathlon",
                "Sprint triathlon", "Half sprint triathlon", "Olympic aquathlon", "Sprint aquathlon",
                "Olympic duathlon", "Sprint duathlon"), groups(list));
        // 25 template rows across all groups, with the blank template first.
        assertEquals(25, skus(list).size());
        assertEquals(Arrays.asList("blank_template"), skus(list).subList(0, 1));
        assertTrue(App.contains(row(list, "sprint_triathlon_easy"), "Sprint triathlon - Easy"));
        // The promotion note is hidden in the template shop and shown only in the tool shop.
        assertEquals(View.GONE, shop.findViewById(R.id.promotion_note).getVisibility());
    }

    /** The tool shop lists only the two sold tools (gifts are owned) and shows the promotion. */
    @Test
    public void listsSoldToolsWithPromotion() {
        GoogleShopActivity shop = shop(Category.TOOL);
        assertEquals(Arrays.asList("Tools"), groups(list(shop)));
        // Sorted so the check does not depend on the order of the rows.
        assertEquals(Arrays.asList("race_checklist", "training_fatigue_calculator"), sorted(skus(list(shop))));
        TextView note = (TextView) shop.findViewById(R.id.promotion_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(shop.getString(R.string.buy_two_or_three_get_tool_for_free), note.getText().toString());
    }

    /** Unpaid, through the "more" options item 0: "user cancelled", nothing written, still for sale. */
    @Test
    public void unpaidPurchaseIsCancelledAndWritesNothing() {
        GoogleShopActivity shop = shop(Category.TRAINING_PROGRAM);
        AlertDialog options = options(row(list(shop), "olympic_triathlon_easy"));
        assertEquals("View price and buy", options.getListView().getAdapter().getItem(0).toString());
        options.getListView().performItemClick(null, 0, 0);
        App.idle();

        // Option 0 starts a purchase that is not paid, which must end in the user-cancelled toast,
        // record nothing and leave the template listed.
        assertEquals(shop.getString(R.string.user_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(bought().isEmpty());
        assertTrue(skus(list(shop)).contains("olympic_triathlon_easy"));
        assertFalse(App.prefs().getBoolean("REFRESH_TEMPLATES", false));
    }

    /** Paid, by tapping the row: a purchase row, refresh flags, the tool leaves the shop for the tools list. */
    @Test
    public void paidPurchaseIsRecordedAndMovesToolToItsList() {
        assertFalse(tools().contains(CHECKLIST));
        App.buy(Category.TOOL, "race_checklist");

        List<IPurchase> bought = bought();
        assertEquals(1, bought.size());
        assertEquals("race_checklist", bought.get(0).getSku());
        // A state of 0 is what the purchase record holds here after a paid purchase.
        assertEquals(0, bought.get(0).getState().intValue());
        assertTrue(bought.get(0).getDeveloperPayload().length() > 0);
        assertTrue(App.prefs().getBoolean("REFRESH_TEMPLATES", false));
        assertTrue(App.prefs().getBoolean("REFRESH_TOOLS", false));
        // While a purchase is pending, its payload is kept under the sku's own preference key (see
        // purchaseWithOtherPayloadIsRejected); after a successful purchase that key is gone.
        assertFalse(App.prefs().contains("race_checklist"));
        assertTrue(tools().contains(CHECKLIST));
    }

    /** Payload check: a purchase coming back with another payload than the stored one is rejected. */
    @Test
    public void purchaseWithOtherPayloadIsRejected() {
        App.pay("sprint_duathlon_easy");
        GoogleShopActivity shop = shop(Category.TRAINING_PROGRAM);
        // Option 0 starts the purchase; its result is handled only at App.idle below.
        options(row(list(shop), "sprint_duathlon_easy")).getListView().performItemClick(null, 0, 0);
        String stored = App.prefs().getString("sprint_duathlon_easy", null);
        assertNotNull(stored);
        // Appending "1" makes the stored payload differ from the one the purchase returns, and
        // this happens before pending work runs.
        App.prefs().edit().putString("sprint_duathlon_easy", stored + "1").commit();
        App.idle();

        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals(shop.getString(R.string.in_app_billing_purchase_failed_title), shadowOf(failed).getTitle().toString());
        // The rejected purchase records nothing and the template stays for sale.
        assertTrue(bought().isEmpty());
        assertTrue(skus(list(shop)).contains("sprint_duathlon_easy"));
    }

    /** Previews before buying: a template's week 1 (long-press), the blank template, the two tools. */
    @Test
    public void previewsTemplatesAndToolsWithoutBuying() {
        GoogleShopActivity shop = shop(Category.TRAINING_PROGRAM);
        ExpandableListView list = list(shop);
        View row = row(list, "sprint_triathlon_easy");
        // The long-press listener is called directly with position and id 0; the row view is what
        // identifies the template.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Preview template", options.getListView().getAdapter().getItem(1).toString());
        options.getListView().performItemClick(null, 1, 1);
        Dialog preview = App.dialog();
        String week = ((TextView) preview.findViewById(R.id.navigation_week_name)).getText().toString();
        // The preview must open on the first week; the text after "Week 1 - " is not checked.
        assertTrue(week, week.startsWith("Week 1 - "));
        assertTrue(App.texts(preview.findViewById(R.id.monday)).containsAll(Arrays.asList("Monday", "Swim")));
        // Sunday of this template's first week must show the triathlon day text.
        assertTrue(App.texts(preview.findViewById(R.id.sunday)).contains(shop.getString(R.string.triathlon_day)));

        options = options(row(list, "blank_template"));
        assertEquals("Preview blank template", options.getListView().getAdapter().getItem(1).toString());
        options.getListView().performItemClick(null, 1, 1);
        Spanned html = (Spanned) ((TextView) App.dialog().findViewById(R.id.info_content)).getText();
        ImageSpan[] screenshots = html.getSpans(0, html.length(), ImageSpan.class);
        // The blank template preview is HTML with two embedded images, and the second must have
        // loaded a drawable.
        assertEquals(2, screenshots.length);
        assertNotNull(screenshots[1].getDrawable());

        shop = shop(Category.TOOL);
        for (String sku : new String[] {"race_checklist", "training_fatigue_calculator"}) {
            options(row(list(shop), sku)).getListView().performItemClick(null, 1, 1);
            Dialog tool = App.dialog();
            // Each tool's preview must show that tool's own description string and a screenshot.
            int info = sku.equals("race_checklist") ? R.string.race_checklist_info : R.string.training_fatigue_calculator_info;
            assertEquals(shop.getString(info), ((TextView) tool.findViewById(R.id.tool_description)).getText().toString());
            assertNotNull(((ImageView) tool.findViewById(R.id.tool_screenshot)).getDrawable());
        }
        // Opening previews must not create any purchase.
        assertTrue(bought().isEmpty());
    }

    /** The race checklist comes free with 2 bought products, the calculator with 3; gifts do not count. */
    @Test
    public void bonusToolsUnlockAfterTwoAndThreePurchases() {
        // The five tools listed before any purchase.
        assertEquals(Arrays.asList("Backup and import", "Heart rate zones calculator", "Plan exporter",
                "Running shoes", "Weight tracker"), sorted(tools()));
        App.buy(Category.TRAINING_PROGRAM, "olympic_triathlon_easy");
        assertFalse(tools().contains(CHECKLIST));

        // The second paid template unlocks the checklist, so the tool shop then offers only the
        // calculator.
        App.buy(Category.TRAINING_PROGRAM, "sprint_duathlon_easy");
        assertTrue(tools().contains(CHECKLIST));
        assertFalse(tools().contains(CALCULATOR));
        assertEquals(Arrays.asList("training_fatigue_calculator"), skus(list(shop(Category.TOOL))));

        // The third unlocks the calculator, and the tool shop is left with no rows.
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        assertTrue(tools().contains(CALCULATOR));
        assertTrue(skus(list(shop(Category.TOOL))).isEmpty());
    }

    private static GoogleShopActivity shop(Category category) {
        // The category goes in as its enum name string under the "category" extra.
        Intent intent = new Intent(App.context(), GoogleShopActivity.class).putExtra("category", category.name());
        return App.start(GoogleShopActivity.class, intent);
    }

    private static ExpandableListView list(Activity activity) {
        return (ExpandableListView) activity.findViewById(android.R.id.list);
    }

    /** Opens a shop row's options through its "more" icon. */
    private static AlertDialog options(View row) {
        row.findViewById(R.id.view_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Collects the first text of each group view, with each group built as expanded.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> out = new ArrayList<String>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.add(App.texts(adapter.getGroupView(g, true, null, list)).get(0));
        }
        return out;
    }

    /**
     * Builds new child views from the adapter on every call, in group then child order, so rows
     * and skus line up by index.
     */
    private static List<View> rows(ExpandableListView list) {
        List<View> out = new ArrayList<View>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) out.add(adapter.getChildView(g, c, false, null, list));
        }
        return out;
    }

    private static List<String> skus(ExpandableListView list) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(R.id.sku)).getText().toString());
        return out;
    }

    /**
     * An sku that is not listed gives index −1, and get then throws, which fails the test.
     */
    private static View row(ExpandableListView list, String sku) {
        return rows(list).get(skus(list).indexOf(sku));
    }

    /** Purchases other than the seeded gifts. */
    private static List<IPurchase> bought() {
        List<IPurchase> out = new ArrayList<IPurchase>();
        for (IPurchase purchase : new MegathlonLocalInAppBillingService(new DatabaseManager(App.context())).findAllPurchases()) {
            if (!"gift".equals(purchase.getItemType())) out.add(purchase);
        }
        return out;
    }

    /** The names the tools screen lists. */
    private static List<String> tools() {
        // A new tools screen is started on every call, so the list reflects the purchases made so
        // far; each item is a map whose "text1" entry is the tool name.
        ListAdapter adapter = App.start(ToolsActivity.class).getListAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) out.add((String) ((Map<?, ?>) adapter.getItem(i)).get("text1"));
        return out;
    }

    /**
     * Sorts a copy, so the caller's list is left unchanged.
     */
    private static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<String>(in);
        java.util.Collections.sort(out);
        return out;
    }
}
