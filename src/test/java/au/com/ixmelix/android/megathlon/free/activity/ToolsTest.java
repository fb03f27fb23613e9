/*
 * Robolectric tests of the tools list screen. One test checks the tool names shown on a first
 * start, the activity a tapped tool starts and the shop intent the plus button sends. The other
 * drives the activity through pause and resume around a purchase, then checks the list and the
 * REFRESH_TOOLS preference. tearDown resets billing after each test so one test's purchase cannot
 * leak into the other.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe.RunningShoesActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @After
    public void tearDown() {
        App.resetBilling();
    }

    /**
     * Builds each row view afresh from the adapter, passing null so no view is recycled, and keeps
     * the first text found in it; the tests compare these texts with tool names.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(App.texts(list.getAdapter().getView(i, null, list)).get(0));
        return names;
    }

    /** A first start lists the five gift tools; a tap starts the tool's class; "+" opens the tool shop. */
    @Test
    public void listsGiftToolsStartsTappedToolAndOpensShop() {
        ToolsActivity tools = App.start(ToolsActivity.class);
        assertEquals(Arrays.asList("Heart rate zones calculator", "Plan exporter", "Weight tracker", "Backup and import",
                "Running shoes"), names(tools.getListView()));
        App.clickItem(tools.getListView(), "Running shoes");
        assertEquals(RunningShoesActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        View plus = tools.findViewById(R.id.plus_button);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        Intent shop = shadowOf(tools).getNextStartedActivity();
        assertEquals(GoogleShopActivity.class.getName(), shop.getComponent().getClassName());
        // The shop learns which category to show from the "category" string extra, which holds the
        // enum constant's name.
        assertEquals(Category.TOOL.name(), shop.getStringExtra("category"));
    }

    /** A sold tool shows once bought; the list reloads on return because the shop set REFRESH_TOOLS. */
    @Test
    public void boughtToolIsListedOnReturnFromShop() {
        ActivityController<ToolsActivity> controller = Robolectric.buildActivity(ToolsActivity.class).setup();
        ListView list = controller.get().getListView();
        assertFalse(names(list).contains("Race checklist"));
        // Pausing before the purchase makes the following resume the point where the screen has to
        // notice the change.
        controller.pause();
        App.buy(Category.TOOL, "race_checklist");
        // Reading with a default of false means this passes only when the shop actually stored
        // true.
        assertTrue(App.prefs().getBoolean("REFRESH_TOOLS", false));
        controller.resume();
        App.idle();
        assertTrue(names(list).contains("Race checklist"));
        // Reading with a default of true means this passes only when false was actually stored, so
        // the flag was cleared rather than never written.
        assertFalse(App.prefs().getBoolean("REFRESH_TOOLS", true));
    }
}
