/*
 * Exercises the race checklist tool, opened after its purchase is recorded and with two items
 * stored: Race belt under Run and Goggles under Swim. Rows are taken from the list's expandable
 * adapter and items are read back from the DAO, so each test checks both what the screen builds
 * and what was stored. Billing state is reset after every test so that the purchase does not carry
 * over to the next one.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.checklist.RaceChecklistUpdateItemActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;

@RunWith(RobolectricTestRunner.class)
public class RaceChecklistTest {

    private RaceChecklistDao dao;
    private RaceChecklistActivity screen;

    @Before
    public void setUp() {
        dao = new RaceChecklistDao(new DatabaseManager(App.context()));
        for (String name : new String[] { "Race belt", "Goggles" }) {
            RaceChecklist item = new RaceChecklist();
            // Goggles is a swim item and Race belt a run item, which places them in groups 1 and
            // 0.
            item.setActivityType(name.equals("Goggles") ? ActivityType.SWIM : ActivityType.RUN);
            item.setItemName(name);
            dao.insertItem(item);
        }
        // The tool is recorded as bought before its screen opens.
        App.buy(Category.TOOL, "race_checklist");
        screen = App.openTool("Race checklist", RaceChecklistActivity.class);
    }

    @After
    public void tearDown() {
        // Clears the purchase so that other tests start without it.
        App.resetBilling();
    }

    /** The child row of the group that shows the item, as the list builds it (with its listeners). */
    private View row(int group, String item) {
        ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            // Each child view is built anew by the adapter with no view to reuse, so it carries
            // the listeners the adapter sets.
            View row = adapter.getChildView(group, c, false, null, list);
            if (App.texts(row).contains(item)) return row;
        }
        // Null when no row of the group shows the text.
        return null;
    }

    private RaceChecklist item(String name) {
        // The first stored item with exactly that name, or null.
        for (RaceChecklist item : dao.findAll()) if (item.getItemName().equals(name)) return item;
        return null;
    }

    private void clearAll(int button) {
        App.clickButton(screen, "Clear all");
        // The button argument picks the confirm dialog's answer, BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        App.idle();
    }

    /** Groups Run/Swim/Bike/Others; ticking an item stores it; "Clear all" asks: No keeps the ticks, Yes clears them. */
    @Test
    public void ticksItemAndClearsAllAfterConfirm() {
        ExpandableListView list = (ExpandableListView) screen.findViewById(android.R.id.list);
        String[] groups = new String[4];
        // The first text of each group header, read in group order.
        for (int g = 0; g < 4; g++) groups[g] = App.texts(list.getExpandableListAdapter().getGroupView(g, true, null, list)).get(0);
        assertEquals(Arrays.asList("Run", "Swim", "Bike", "Others"), Arrays.asList(groups));

        // Clicking the row's checkbox stores the tick at once.
        row(1, "Goggles").findViewById(R.id.item_checked).performClick();
        assertTrue(item("Goggles").getChecked());
        // No keeps the tick and Yes clears it.
        clearAll(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(item("Goggles").getChecked());
        clearAll(AlertDialog.BUTTON_POSITIVE);
        assertFalse(item("Goggles").getChecked());
        // A freshly built row also shows the cleared state.
        assertFalse(((CheckBox) row(1, "Goggles").findViewById(R.id.item_checked)).isChecked());
    }

    /** Add: "+" opens the item form; Save stays disabled while the description is blank; the item joins its group. */
    @Test
    public void addsItemOfChosenType() {
        App.clickButton(screen, "+");
        RaceChecklistUpdateItemActivity form = App.startNext(screen, RaceChecklistUpdateItemActivity.class);
        // Save starts disabled because the description is empty.
        assertFalse(App.positiveButton(form).isEnabled());
        ((Spinner) form.findViewById(R.id.activity_type_spinner)).setSelection(2);
        EditText description = (EditText) form.findViewById(R.id.description_edit_text);
        // A description of only spaces still counts as blank.
        description.setText("  ");
        App.idle();
        assertFalse(App.positiveButton(form).isEnabled());
        description.setText("Anti-fog spray");
        App.idle();
        // Spinner position 2 was chosen above and stores SWIM, so the spinner order differs from
        // the groups, where Swim is group 1.
        App.positiveButton(form).performClick();

        assertTrue(form.isFinishing());
        assertEquals(ActivityType.SWIM, item("Anti-fog spray").getActivityType());
        // fillData rebuilds the list data so that the new item can be found in group 1.
        screen.fillData();
        assertTrue(row(1, "Anti-fog spray") != null);
    }

    /** Long-press: "Delete" removes the item at once; "Edit" opens the form filled in and saves the change. */
    @Test
    public void longPressDeletesOrEditsItem() {
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(row(1, "Goggles").performLongClick());
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Option 0 is Delete, labelled with the item's name, and it removes the item with no
        // confirmation.
        assertEquals("Delete Goggles", options.getListView().getAdapter().getItem(0).toString());
        options.getListView().performItemClick(null, 0, 0);
        App.idle();
        assertNull(item("Goggles"));
        assertNull(row(1, "Goggles"));

        row(0, "Race belt").performLongClick();
        // Option 1 is Edit, which opens the form filled with the item's values.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        App.idle();
        RaceChecklistUpdateItemActivity form = App.startNext(screen, RaceChecklistUpdateItemActivity.class);
        EditText description = (EditText) form.findViewById(R.id.description_edit_text);
        assertEquals("Race belt", description.getText().toString());
        description.setText("Spare laces");
        App.idle();
        App.positiveButton(form).performClick();
        // Editing replaces the item instead of adding one, and it keeps the RUN type.
        assertNull(item("Race belt"));
        assertEquals(ActivityType.RUN, item("Spare laces").getActivityType());
    }
}
