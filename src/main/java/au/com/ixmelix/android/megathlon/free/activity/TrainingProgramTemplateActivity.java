/*
 * Lists the training program templates the user has bought, grouped by race subcategory in an
 * expanded ExpandableListView. A template is shown only when a TRAINING_PROGRAM product found by
 * the billing service references its id. onResume rebuilds the list when the shared
 * REFRESH_TEMPLATES flag is set, then clears it. onViewMore offers actions on one template: view,
 * create a plan, and for user-made ids also rename and delete. Plan creation runs through
 * onPrepareDialog, which starts a progress thread; the thread reports back to activityHandler,
 * which dismisses the spinner and opens the program screen.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static java.lang.String.format;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.common.backbutton.BackButtonManager;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.TemplateSimpleExpandableListAdapter;
import au.com.ixmelix.android.megathlon.free.activity.template.EditTemplateActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.megathlon.free.menu.MegathlonMenu;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.activity.ExpandableListUtils;
import au.com.ixmelix.android.triathlon.free.activity.PromotionUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramTemplateClickListener;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.activity.thread.TrainingProgramActivityProgressThread;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.CreateTrainingProgramDialog;
import au.com.ixmelix.android.triathlon.free.dialog.DeleteTrainingTemplateDialog;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.service.TermsAndConditionsService;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateContext;
import au.com.ixmelix.android.triathlon.free.service.template.TrainingTemplateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the Training Program Template data.
 *
 */
public class TrainingProgramTemplateActivity extends Activity {

    private static final String TAG = TrainingProgramTemplateActivity.class.getSimpleName();

    private TrainingTemplateService trainingTemplateService;

    /**
     * Looks up the bought products that decide which templates are listed. It is protected so a
     * subclass can also reach it.
     */
    protected MegathlonLocalInAppBillingService localInAppBillingService;

    private BackButtonManager backButtonManager;

    /**
     * Private preferences file whose REFRESH_TEMPLATES flag tells onResume to rebuild the list.
     */
    private SharedPreferences sharedPreferences;

    private ExpandableListView listView;

    /** The top level context menu for the screen */
    private MegathlonMenu megathlonMenu;

    /**
     * Set in onCreateDialog and reused in onPrepareDialog to set the message, so onCreateDialog
     * must run first for a given dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the last worker started by onPrepareDialog; a new one replaces it each time.
     */
    private TrainingProgramActivityProgressThread progressThread;

    /**
     * Dismisses the progress dialog when the progress thread reports back; after a plan is created the program screen is opened
     */
    @SuppressLint("HandlerLeak")
    private final Handler activityHandler = new Handler() {

        // msg.what must equal the id the dialog was shown with, since it is used both to dismiss
        // that dialog and to pick the follow-up action.
        public void handleMessage(Message msg) {
            TrainingProgramTemplateActivity.this.dismissDialog(msg.what);
            switch (msg.what) {
            case Constants.CREATE_TRAINING_PLAN:
                // After a plan is created, the program screen is opened by reusing the bar icon
                // handler with a null view.
                onClickProgramBarIcon(null);
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_program_template);

        DatabaseManager databaseManager = new DatabaseManager(this);
        trainingTemplateService = new TrainingTemplateService(databaseManager, this);
        localInAppBillingService = new MegathlonLocalInAppBillingService(databaseManager);

        sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", MODE_PRIVATE);

        // In this class startExternalBillingService throws, so with this constant enabled a
        // subclass must override it.
        if (Constants.ENABLE_EXTERNAL_IN_APP_PURCHASES) {
            startExternalBillingService();
        }

        // Get list view
        listView = (ExpandableListView)findViewById(android.R.id.list);

        // fillData needs listView, so it must run after the findViewById above.
        fillData();

        listView.setOnChildClickListener(new TrainingProgramTemplateClickListener(this));

        // Registering the share button lets onClickShareBarIcon open the MegathlonMenu context
        // menu for it.
        registerForContextMenu(findViewById(R.id.share_button));

        megathlonMenu = new MegathlonMenu(this);
        backButtonManager = new BackButtonManager(this);

        new TermsAndConditionsService(this).offerTermsConditions();

        PromotionUtils.addPlusPromotionButton(this, Category.TRAINING_PROGRAM);
    }

    protected void startExternalBillingService() {
        // Throws unconditionally; it fails onCreate unless a subclass supplies its own version.
        throw new IllegalArgumentException("This method should not be called. Please override and provide platform specific implementation.");
    }

    /**
     * Check to see if the templates have been modified; if so refresh them
     */
    @SuppressWarnings("boxing")
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onResume() {
        super.onResume();
        // A missing flag reads as false, so no refresh happens until some other code sets it.
        Boolean refresh = sharedPreferences.getBoolean("REFRESH_TEMPLATES", false);

        if (refresh) {
            Log.d(TAG, "Refreshing templates...");
            fillData();

            // The flag is reset after the refresh so the list is rebuilt only once per change;
            // commit writes it synchronously.
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("REFRESH_TEMPLATES", false);
            editor.commit();
        }
    }

    /**
     * Rebuilds the whole adapter from the database each call, which is why onResume and the delete
     * action can simply call it again.
     */
    @SuppressWarnings("unchecked")
    public void fillData() {

        // mapping for the group header text
        List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
        // mapping for the child row text
        List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

        // IRONMAN ROWS
        List<Map<String, Object>> ironman = new ArrayList<Map<String, Object>>();

        // HALF IRONMAN ROWS
        List<Map<String, Object>> halfIronman = new ArrayList<Map<String, Object>>();

        // OLYMPIC TRIATHLON ROWS
        List<Map<String, Object>> olympicTriathlon = new ArrayList<Map<String, Object>>();

        // SPRINT TRIATHLON ROWS
        List<Map<String, Object>> sprintTriathlon = new ArrayList<Map<String, Object>>();

        // HALF SPRINT TRIATHLON ROWS
        List<Map<String, Object>> halfSprintTriathlon = new ArrayList<Map<String, Object>>();

        // SPRINT AQUATHLON ROWS
        List<Map<String, Object>> sprintAquathlons = new ArrayList<Map<String, Object>>();
        // OLYMPIC AQUATHLONS
        List<Map<String, Object>> olympicAquathlons = new ArrayList<Map<String, Object>>();

        // SPRINT DUATHLONS
        List<Map<String, Object>> sprintDuathlons = new ArrayList<Map<String, Object>>();
        // OLYMPIC DUATHLONS
        List<Map<String, Object>> olympicDuathlons = new ArrayList<Map<String, Object>>();

        // BLANK TEMPLATES
        List<Map<String, Object>> blankTemplates = new ArrayList<Map<String, Object>>();

        // Only purchased templates come back from getData, so an unpurchased template never
        // reaches a group.
        List<Map<String, Object>> data = getData();
        for (Map<String, Object> datum : data) {

            // Lookup the subcategory
            SubCategory subCategory = SubCategory.valueOf((String)datum.get("subCategory"));

            // Subcategories with no case here are silently dropped from the list.
            switch (subCategory) {
            case BLANK_TEMPLATE:
                blankTemplates.add(datum);
                break;
            case IRONMAN:
                ironman.add(datum);
                break;
            case HALF_IRONMAN:
                halfIronman.add(datum);
                break;
            case OLYMPIC_TRIATHLON:
                olympicTriathlon.add(datum);
                break;
            case SPRINT_TRIATHLON:
                sprintTriathlon.add(datum);
                break;
            case HALF_SPRINT_TRIATHLON:
                halfSprintTriathlon.add(datum);
                break;
            case SPRINT_AQUATHLON:
                sprintAquathlons.add(datum);
                break;
            case OLYMPIC_AQUATHLON:
                olympicAquathlons.add(datum);
                break;
            case SPRINT_DUATHLON:
                sprintDuathlons.add(datum);
                break;
            case OLYMPIC_DUATHLON:
                olympicDuathlons.add(datum);
                break;
            }
        }

        // Add the blank templates first
        if (!blankTemplates.isEmpty()) {
            childData.add(blankTemplates);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.blank_template)));
        }

        if (!ironman.isEmpty()) {
            childData.add(ironman);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.ironman)));
        }

        if (!halfIronman.isEmpty()) {
            childData.add(halfIronman);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.half_ironman)));
        }

        if (!olympicTriathlon.isEmpty()) {
            childData.add(olympicTriathlon);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.olympic_triathlon)));
        }

        if (!sprintTriathlon.isEmpty()) {
            childData.add(sprintTriathlon);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.sprint_triathlon)));
        }

        if (!halfSprintTriathlon.isEmpty()) {
            childData.add(halfSprintTriathlon);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.half_sprint_triathlon)));
        }

        if (!olympicAquathlons.isEmpty()) {
            childData.add(olympicAquathlons);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.olympic_aquathlon)));
        }

        if (!sprintAquathlons.isEmpty()) {
            childData.add(sprintAquathlons);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.sprint_aquathlon)));
        }

        if (!olympicDuathlons.isEmpty()) {
            childData.add(olympicDuathlons);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.olympic_duathlon)));
        }

        if (!sprintDuathlons.isEmpty()) {
            childData.add(sprintDuathlons);
            groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.sprint_duathlon)));
        }

        // Set up our adapter
        TemplateSimpleExpandableListAdapter adapter = new TemplateSimpleExpandableListAdapter(this, groupData, R.layout.training_program_group_header,
            new String[] {"text1"}, new int[] {android.R.id.text1}, childData, R.layout.training_program_template_row, new String[] {"text1", "text2", "row_id", "subCategory"}, new int[] {
                android.R.id.text1, android.R.id.text2, R.id.row_id, R.id.subCategory});
        listView.setAdapter(adapter);

        // Expand all
        for (int counter = 0; counter < groupData.size(); counter++) {
            listView.expandGroup(counter);
        }

    }

    private List<Map<String, Object>> getData() {

        // Lookup the unit of measurement
        String unitOfMeasurement = TrainingProgramUtils.getUnitOfMeasurement(this);

        // All templates are loaded, and then TRAINING_PROGRAM products matching Boolean.TRUE are
        // fetched; the code treats these as the purchased set.
        List<TrainingProgramTemplate> allTemplates = trainingTemplateService.findAll();
        List<MegathlonProduct> allPurchasedProducts = localInAppBillingService.findProducts(MegathlonProduct.Category.TRAINING_PROGRAM, Boolean.TRUE);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        // For all templates check to see if they have been purchased
        for (TrainingProgramTemplate template : allTemplates) {
            // A linear search runs for each template, so the cost grows as templates times
            // products.
            MegathlonProduct purchasedProduct = hasBeenPurchased(allPurchasedProducts, template);

            Log.v(TAG, format("Template[%s] purchased[%s]", template.getName(), purchasedProduct != null));
            if (purchasedProduct != null) {

                // Put each 'text into a map and add that map to the data list
                Map<String, Object> map = new HashMap<String, Object>();
                // The name and description are resolved through StringResources; the description
                // is picked by the current unit of measurement.
                map.put("text1", StringResources.getString(this, template.getName()));
                map.put("text2", StringResources.getByUnit(this, unitOfMeasurement, purchasedProduct.getDescription()));
                map.put("subCategory", purchasedProduct.getSubCategory().name());

                // The id is stored as a string under "row_id". onViewMore later reads it back from
                // a view tag with Integer.valueOf, so it must stay a plain decimal number.
                map.put("row_id", template.getId().toString());
                data.add(map);
            }
        }

        return data;
    }

    /**
     * @param allPurchasedProducts
     * @param template
     * @return the purchased product for the template, or null if it has not been purchased
     */
    private MegathlonProduct hasBeenPurchased(List<MegathlonProduct> allPurchasedProducts, TrainingProgramTemplate template) {
        for (MegathlonProduct purchasedProduct : allPurchasedProducts) {
            // The ids are compared by value with compareTo, not by reference, and the first
            // matching product wins. A null reference id or template id would throw.
            if ((purchasedProduct.getReferenceId().compareTo(template.getId())) == 0) {
                return purchasedProduct;
            }
        }

        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Every dialog id gets the same non-cancelable spinner, so the user waits until
        // activityHandler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int actionId, Dialog dialog, Bundle bundle) {
        // The key defaults to true, so a bundle without "requestProcessed" shows the spinner but
        // starts no work; a null bundle would throw.
        boolean processed = bundle.getBoolean("requestProcessed", true);
        if (processed == false) {
            switch (actionId) {
            case Constants.CREATE_TRAINING_PLAN: {
                progressDialog.setMessage(getString(R.string.creating_plan_message));
                break;
            }
            }
            // The thread gets the same bundle and action id and reports back through
            // activityHandler on the main thread.
            progressThread = new TrainingProgramActivityProgressThread(this.activityHandler, actionId, bundle, this);
            progressThread.start();
        }
    }

    /**
     * View is associated with a training program template; offer a dialog with the actions available for it
     */
    public void onViewMore(View view) {
        // The tag must be the template id as a decimal string, or Integer.valueOf throws
        // NumberFormatException.
        final Integer rowId = Integer.valueOf((String)view.getTag());
        final TrainingTemplateContext templateContext = trainingTemplateService.findById(rowId);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(StringResources.getString(this, templateContext.getName()));

        String[] options;

        // Check to see if the training template is user defined - if so then we have more options ...
        if (rowId >= Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
            options = new String[] {
                    getString(R.string.view_template), getString(R.string.create_plan_from_template), getString(R.string.edit_template_name), getString(R.string.delete_template)};
        } else {
            options = new String[] {getString(R.string.view_template), getString(R.string.create_plan_from_template)};
        }

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                Intent intent = new Intent();
                intent.putExtra("id", rowId);

                // The item index is the position in options, so cases 2 and 3 can only be reached
                // when the four-option list was shown.
                switch (item) {
                case 0:
                    intent.setClass(TrainingProgramTemplateActivity.this, TrainingProgramTemplateDetailActivity.class);
                    startActivity(intent);

                    break;
                case 1:
                    // The template id is widened to long for the plan creation dialog.
                    new CreateTrainingProgramDialog(TrainingProgramTemplateActivity.this, (long) rowId).show();
                    break;
                case 2:
                    intent.setClass(TrainingProgramTemplateActivity.this, EditTemplateActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    final DeleteTrainingTemplateDialog deleteTemplateDialog = new DeleteTrainingTemplateDialog(TrainingProgramTemplateActivity.this);
                    deleteTemplateDialog.setPositiveAction(new View.OnClickListener() {

                        public void onClick(View v) {
                            // The template is deleted first, then the list is rebuilt so the
                            // removed row disappears before the dialog closes and the toast shows.
                            trainingTemplateService.delete(rowId);
                            fillData();

                            deleteTemplateDialog.dismiss();

                            Toast.makeText(TrainingProgramTemplateActivity.this, R.string.delete_template_successful, Toast.LENGTH_LONG).show();
                        }
                    });

                    deleteTemplateDialog.show();
                    break;
                }
            }
        });
        builder.show();
    }

    /**
     * Bring up the menu * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        megathlonMenu.inflateMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Selection is handed to MegathlonMenu along with the email text array used by its share
        // options.
        return megathlonMenu.selectOption(item, R.array.email_text);
    }

    @Override
    public void onBackPressed() {
        backButtonManager.onBackPressed();
    }

    public void onClickPlus(View v) {
        // The shop activity class is resolved by name at run time, and the category extra tells it
        // to show training programs.
        Intent intent = new Intent(this, ResourcesUtils.getClazz("ShopActivity", this));
        intent.putExtra("category", Category.TRAINING_PROGRAM.name());
        startActivity(intent);
    }

    public void onClickInfo(View v) {
        InformationDialog dialog = new InformationDialog(this, R.string.templates_info_title, R.string.templates_info);
        dialog.show();
    };

    /**
     * Left empty, so tapping this bar icon on this screen has no effect.
     */
    public void onClickTemplateBarIcon(View v) {}

    public void onClickProgramBarIcon(View v) {
        startActivity(new Intent(this, TrainingProgramActivity.class));
    };

    public void onClickCalendarBarIcon(View v) {
        startActivity(new Intent(this, CalendarWeeklyActivity.class));
    };

    public void onClickToolBarIcon(View v) {
        startActivity(new Intent(this, ToolsActivity.class));
    };

    public void onClickShareBarIcon(View v) {
        // This works only because the share button was registered for a context menu in onCreate.
        openContextMenu(v);
    };

    public void onClickSettingsBarIcon(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    };
}
