/*
 * Shows the stored race checklist as an expandable list with four fixed groups: run, swim, cycle
 * and others. onResume calls fillData, which reads every item through the DAO, sorts each into its
 * group's child list, builds a new adapter and opens all four groups. The group headers from
 * getGroupData and the child lists from getChildData are matched by position, so both must keep
 * the same order. The clear-all dialog and the add-item screen change the stored items, and the
 * list is rebuilt after each.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.checklist.RaceChecklistExpandableListAdapter;
import au.com.ixmelix.android.megathlon.free.activity.tools.checklist.RaceChecklistUpdateItemActivity;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RaceChecklistActivity extends Activity {

    /**
     * Created once in onCreate. Every call to fillData reads through it, including the call made
     * after clearing checks.
     */
    private RaceChecklistDao raceChecklistDao;
    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_checklist);
        this.raceChecklistDao = new RaceChecklistDao(new DatabaseManager(this));
        this.listView = (ExpandableListView) findViewById(android.R.id.list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so items added in RaceChecklistUpdateItemActivity
        // appear when the user comes back to this screen.
        fillData();
    }

    public void fillData() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        List<? extends List<? extends Map<String, ?>>> childData = getChildData();

        List<? extends Map<String, ?>> groupData = getGroupData();

        // Group rows map the key "text1" to android.R.id.text1. The child arguments are 0, null
        // and an empty id array. The child maps from getChildData carry the keys row_id, item_name
        // and checked for the adapter.
        RaceChecklistExpandableListAdapter adapter = new RaceChecklistExpandableListAdapter(this, groupData, R.layout.training_program_group_header, new String[] { "text1" },
                new int[] { android.R.id.text1 }, childData, 0, null, new int[] {}, mInflater);

        this.listView.setAdapter(adapter);

        // Expand all groups - it has to be done after the ListAdapter is set
        this.listView.expandGroup(0);
        // Indexes 0 to 3 are the four groups added in getGroupData. A new group would need its own
        // expandGroup call here.
        this.listView.expandGroup(1);
        this.listView.expandGroup(2);
        this.listView.expandGroup(3);

    }

    /**
     * Construct the child rows for each group
     * 
     * @return the list of data to populate the UI
     */
    private List<? extends List<? extends Map<String, ?>>> getChildData() {

        // There is one list per group. Each item goes into exactly one list, chosen by its
        // activity type. An item whose type matches none of the four cases is left out of the
        // screen.
        List<Map<String, Object>> run = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> swim = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> cycle = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();

        final List<RaceChecklist> allData = this.raceChecklistDao.findAll();

        // Items keep the order that findAll returns them in, within each group.
        for (RaceChecklist item : allData) {
            Map<String, Object> datum = new HashMap<String, Object>();
            // The id and checked flag are stored as strings through toString, not as their
            // original types.
            datum.put("row_id", item.getId().toString());
            datum.put("item_name", item.getItemName());
            datum.put("checked", item.getChecked().toString());

            switch (item.getActivityType()) {
                case BIKE:
                    cycle.add(datum);
                    break;
                case RUN:
                    run.add(datum);
                    break;
                case SWIM:
                    swim.add(datum);
                    break;
                case OTHERS:
                    others.add(datum);
                    break;
            }
        }

        // The index in this outer list is the group position used by the adapter and by the
        // expandGroup calls.
        List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

        // Order of items should line up with getGroupData()
        childData.add(run);
        childData.add(swim);
        childData.add(cycle);
        childData.add(others);

        return childData;
    }

    /**
     * Construct group header data
     * 
     * @return header
     */
    private List<? extends Map<String, ?>> getGroupData() {
        // The header labels come from string resources, so they are shown in the device's
        // language.
        List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();

        groupData.add(createGroupDatum(getString(R.string.run)));
        groupData.add(createGroupDatum(getString(R.string.swim)));
        groupData.add(createGroupDatum(getString(R.string.cycle)));
        groupData.add(createGroupDatum(getString(R.string.others)));

        return groupData;
    }

    private Map<String, Object> createGroupDatum(String groupName) {
        Map<String, Object> groupDatum = new HashMap<String, Object>();
        // The key "text1" must match the from-key passed to the adapter in fillData.
        groupDatum.put("text1", groupName);

        return groupDatum;
    }

    public void onClickBack(final View v) {
        finish();
    }

    /**
     * Asks for confirmation before clearing every check. setCancelable(false) means the back key
     * cannot dismiss the dialog, so the user must press yes or no.
     */
    public void onClearAll(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_confirm_message)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        RaceChecklistActivity.this.raceChecklistDao.clearAllChecks();
                        // Closing a dialog does not trigger onResume, so the list is rebuilt here
                        // to show the cleared checks.
                        fillData();
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void onClickInfo(final View v) {
        new InformationDialog(this, R.string.race_checklist_info_title, R.string.race_checklist_info).show();
    }

    public void onClickPlus(final View v) {
        // The new items show up through the reload in onResume after that screen finishes.
        Intent intent = new Intent(this, RaceChecklistUpdateItemActivity.class);
        startActivity(intent);
    }
}
