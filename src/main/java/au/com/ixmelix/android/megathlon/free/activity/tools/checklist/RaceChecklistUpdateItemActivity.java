/*
 * Screen for adding a race checklist item or editing an existing one, chosen by whether the
 * launching intent carries extras. The spinner and description field are bound to a shared
 * BaseModel under the ACTIVITY_TYPE and DESCRIPTION keys. A model change listener enables Save
 * only while the description passes StringUtils.isNotBlank. In edit mode the stored item preloads
 * both widgets. Save reads the model to build a new RaceChecklist and inserts it, first deleting
 * the old record when editing; Back and the negative action just close the screen.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.checklist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.EditTextUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.EditTextBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ActivityTypeSpinnerAdapter;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;

/**
 * Activity allowing the user to add or edit an item as part of a checklist.
 */
public class RaceChecklistUpdateItemActivity extends Activity implements ActionBar {

    private RaceChecklistDao raceChecklistDao;

    /**
     * Null means add mode; any non-null value, set in onCreate, means edit mode, as isEdit checks.
     */
    private Integer rowId;
    private final BaseModel model = new BaseModel();
    private NegativePositiveActionBar actionBar;

    /**
     * Keys under which the bound widgets are tied to the model; onChange and onPositiveAction read
     * values back with the same keys.
     */
    private final String ACTIVITY_TYPE = "activityType";
    private final String DESCRIPTION = "description";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.race_checklist_add_screen);

        raceChecklistDao = new RaceChecklistDao(new DatabaseManager(this));

        // determine if it's add or edit mode...
        if (getIntent().getExtras() != null) {
            // Any extras at all switch to edit mode; if they lack "id", Bundle.getInt yields 0 and
            // that becomes the row id.
            rowId = getIntent().getExtras().getInt("id");
        }

        actionBar = (NegativePositiveActionBar)findViewById(R.id.negative_positive_action_bar_id);

        // disable ok button until all the mandatory fields are filled in...
        actionBar.setPositiveActionEnabled(false);
        actionBar.setPositiveActionCaption(R.string.save);

        // set up spinner
        final Spinner activityTypeSpinner = (Spinner)findViewById(R.id.activity_type_spinner);
        // The spinner lists the types in getActivities order, which the position switch in edit
        // mode relies on.
        ActivityTypeSpinnerAdapter adapter = new ActivityTypeSpinnerAdapter(this, R.layout.activity_type_adapter_row, getActivities());
        activityTypeSpinner.setAdapter(adapter);
        activityTypeSpinner.setOnItemSelectedListener(new SpinnerBindingListener(model, ACTIVITY_TYPE));

        // set up edit text (and make it mandatory)
        final EditText descriptionView = (EditText)findViewById(R.id.description_edit_text);
        descriptionView.addTextChangedListener(new EditTextBindingListener(model, DESCRIPTION));
        EditTextUtils.addRequired(descriptionView);

        // listener
        model.addChangeListener(new ModelChangeListener() {
            public void onChange(final ModelChangeEvent event) {
                // Recomputed from the description alone on every model change, whichever key
                // changed.
                final boolean enabled = StringUtils.isNotBlank((String)model.get(DESCRIPTION));
                actionBar.setPositiveActionEnabled(enabled);
            }

        });

        // populate details if in edit mode
        if (isEdit()) {
            RaceChecklist item = raceChecklistDao.findById(rowId);
            // Positions mirror getActivities: for a BIKE item, position 1 is selected, the slot
            // holding ActivityType.BIKE.getType().
            switch (item.getActivityType()) {
                case RUN:
                    activityTypeSpinner.setSelection(0);
                    break;
                case BIKE:
                    activityTypeSpinner.setSelection(1);
                    break;
                case SWIM:
                    activityTypeSpinner.setSelection(2);
                    break;
                case OTHERS:
                    activityTypeSpinner.setSelection(3);
                    break;
            }

            // setText fires the registered text watchers, including the description's binding
            // listener, so the loaded name reaches the model like typed text.
            descriptionView.setText(item.getItemName());
        }

    }

    /**
     * Builds the spinner entries from ActivityType in the fixed order RUN, BIKE, SWIM, OTHERS;
     * changing this order requires changing the selection switch in onCreate to match.
     */
    private static String[] getActivities() {
        String[] activityTypes = new String[4];
        activityTypes[0] = ActivityType.RUN.getType();
        activityTypes[1] = ActivityType.BIKE.getType();
        activityTypes[2] = ActivityType.SWIM.getType();
        activityTypes[3] = ActivityType.OTHERS.getType();
        return activityTypes;
    }

    /**
     * @see au.com.ixmelix.android.actionbar.ActionBar#onPositiveAction(android.view.View)
     */
    public void onPositiveAction(View v) {
        // delete existing record first!
        Boolean checked = null;
        if (isEdit()) {
            // Editing is a delete followed by an insert, so the saved item gets a new row rather
            // than keeping rowId; its tick is carried over.
            checked = raceChecklistDao.findById(rowId).getChecked();
            raceChecklistDao.deleteItem(rowId);
        }

        RaceChecklist item = new RaceChecklist();
        // The spinner's stored type string is mapped back to an ActivityType through getByType.
        item.setActivityType(ActivityType.getByType((String)model.get(ACTIVITY_TYPE)));
        item.setItemName((String)model.get(DESCRIPTION));
        // In add mode checked is still null here, so the new item is inserted with a null checked
        // value.
        item.setChecked(checked);
        raceChecklistDao.insertItem(item);

        finish();
    }

    /**
     * OnClick method called from the Layout.
     * @param v
     */
    public void onClickBack(View v) {
        this.finish();
    }

    /**
     * @see au.com.ixmelix.android.actionbar.ActionBar#onNegativeAction(android.view.View)
     */
    public void onNegativeAction(View v) {
        finish();

    }

    /**
     * Info button.
     * @param v view hooking up to the listener
     */
    public void onClickInfo(View v) {
        // The info text follows the same add/edit mode that onCreate chose from the intent.
        if (isEdit()) {
            // edit mode
            new InformationDialog(this, R.string.race_checklist_edit_info_title, R.string.race_checklist_edit_info).show();
        } else {
            // add mode
            new InformationDialog(this, R.string.race_checklist_add_info_title, R.string.race_checklist_add_info).show();
        }
    }

    private boolean isEdit() {
        return rowId != null;
    }


}
