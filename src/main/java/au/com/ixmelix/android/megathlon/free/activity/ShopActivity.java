/*
 * Shows every product of one category in an expandable list whose groups are built from the
 * products' subcategories. onCreate reads the category from the launching intent and creates the
 * database-backed billing service, and only then calls fillData, which queries that service and
 * fills the list view. Tapping a child row reads the SKU back out of that row and passes it to
 * requestPurchase. Long presses and onViewMore go to ShopLongClickListener. requestPurchase and
 * startExternalBillingService throw here, so a subclass has to supply both.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.ToastMessageUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.ShopSimpleExpandableListAdapter;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.activity.ExpandableListUtils;
import au.com.ixmelix.android.triathlon.free.activity.PromotionUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.ShopLongClickListener;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shop category activity.
 * Lists all products by category.
 */
public class ShopActivity extends Activity {

    private static final String TAG = ShopActivity.class.getSimpleName();
    private ExpandableListView listView;
    /**
     * Set once in onCreate from the intent extra; fillData switches on it to pick the TOOL or
     * TRAINING_PROGRAM layout.
     */
    protected MegathlonProduct.Category category;

    /**
     * Backed by a DatabaseManager for this activity; fillData uses it to list products and
     * onViewMore to look one up by SKU.
     */
    protected MegathlonLocalInAppBillingService localInAppBillingService;
    protected SharedPreferences sharedPreferences;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);

        // Same preferences file name as ToolsActivity, so flags written here are visible there.
        sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);

        DatabaseManager databaseManager = new DatabaseManager(this);
        localInAppBillingService = new MegathlonLocalInAppBillingService(databaseManager);
        
        // When this flag is on, a subclass must override startExternalBillingService, because the
        // version below throws IllegalArgumentException.
        if (Constants.ENABLE_EXTERNAL_IN_APP_PURCHASES) {
            startExternalBillingService();
        }

        listView = (ExpandableListView)findViewById(android.R.id.list);
        // The extra must be an exact enum constant name, such as "TOOL" as sent by
        // ToolsActivity.onClickPlus. An unknown name makes valueOf throw IllegalArgumentException,
        // and a missing one fails as well.
        category = MegathlonProduct.Category.valueOf(getIntent().getExtras().getString("category"));

        // Must run after listView, category and localInAppBillingService are assigned above, since
        // fillData reads all three.
        fillData();

        // Show message and advertise promotions.
        ToastMessageUtils.showMessageOnce(this, "SHOP_LONG_PRESS_MESSAGE_SHOWN", R.string.long_press_message);
        ToastMessageUtils.showMessageOnce(this, "PROMOTIONS_VERSION_1_10", R.string.buy_two_or_three_get_tool_for_free);
        PromotionUtils.addPromotion(this, category);
    }

    /**
     * Throws whenever it is called, so onCreate reaches it only through a subclass override.
     */
    protected void startExternalBillingService() {
        throw new IllegalArgumentException("This method should not be called. Please override and provide platform specific implementation.");
    }

    /**
     * Called from the child click listener with the SKU taken from the tapped row; this version
     * throws, so a subclass must override it.
     */
    public void requestPurchase(String productSku) {
        throw new IllegalArgumentException("This method should not be called. Please override and provide platform specific implementation.");
    }
    
    /**
     * groupData and childData are parallel lists: entry i of groupData is the header for the rows
     * in childData entry i. Every branch adds to both together and skips empty groups, so the two
     * stay the same length and the adapter can pair them by index.
     */
    protected void fillData() {
        String unit = TrainingProgramUtils.getUnitOfMeasurement(this);

        List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
        List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

        // Collections.sort needs the returned list to be mutable and uses MegathlonProduct's
        // natural ordering, which sets the order of rows inside each group.
        List<MegathlonProduct> products = localInAppBillingService.findProducts(category, false);
        Collections.sort(products);

        switch (category) {
            case TOOL:
                List<Map<String, Object>> tools = new ArrayList<Map<String, Object>>();
                for (MegathlonProduct product : products) {
                    Map<String, Object> datum = new HashMap<String, Object>();
                    datum.put("SKU", product.getSku());
                    // Tools resolve their name and description with getOrFail, while training
                    // programs below use getString and a unit-dependent getByUnit lookup.
                    datum.put("name", getString(StringResources.getOrFail(product.getName())));
                    datum.put("description", getString(StringResources.getOrFail(product.getDescription())));
                    datum.put("category", MegathlonProduct.Category.TOOL.name());
                    tools.add(datum);
                }
                // With no tools, no group is added, so the screen shows an empty list.
                if (!tools.isEmpty()) {
                    childData.add(tools);
                    groupData.add(ExpandableListUtils.createGroupDatum(getString(R.string.tools)));
                }
                break;
            case TRAINING_PROGRAM:
                List<Map<String, Object>> blankTemplates = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> halfSprintTriathlon = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> sprintTriathlon = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> olympicTriathlon = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> halfIronman = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> ironman = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> sprintAquathlons = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> olympicAquathlons = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> sprintDuathlons = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> olympicDuathlons = new ArrayList<Map<String, Object>>();

                for (MegathlonProduct product : products) {
                    Map<String, Object> datum = new HashMap<String, Object>();
                    datum.put("SKU", product.getSku());
                    datum.put("name", StringResources.getString(this, product.getName()));
                    // The description is picked for the user's unit of measurement read at the top
                    // of this method.
                    datum.put("description", StringResources.getByUnit(this, unit, product.getDescription()));
                    datum.put("category", MegathlonProduct.Category.TRAINING_PROGRAM.name());

                    // A product whose subcategory matches none of these cases is put in no list,
                    // so it is never shown.
                    switch (product.getSubCategory()) {
                        case BLANK_TEMPLATE:
                            blankTemplates.add(datum);
                            break;
                        case HALF_SPRINT_TRIATHLON:
                            halfSprintTriathlon.add(datum);
                            break;
                        case SPRINT_TRIATHLON:
                            sprintTriathlon.add(datum);
                            break;
                        case OLYMPIC_TRIATHLON:
                            olympicTriathlon.add(datum);
                            break;
                        case HALF_IRONMAN:
                            halfIronman.add(datum);
                            break;
                        case IRONMAN:
                            ironman.add(datum);
                            break;
                        case SPRINT_AQUATHLON:
                            sprintAquathlons .add(datum);
                            break;
                        case OLYMPIC_AQUATHLON:
                            olympicAquathlons .add(datum);
                            break;
                        case SPRINT_DUATHLON:
                            sprintDuathlons .add(datum);
                            break;
                        case OLYMPIC_DUATHLON:
                            olympicDuathlons .add(datum);
                            break;
                    }
                }

                // Group order is fixed by these checks, not by the sort. For example, a sprint
                // triathlon product followed by an ironman product still shows the Ironman group
                // above the Sprint triathlon group.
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
                break;
        }

        // The group row binds the "text1" key into android.R.id.text1. Each child row binds SKU,
        // category, name and description into the matching views, and R.id.sku is what the click
        // listener reads back.
        final ShopSimpleExpandableListAdapter adapter = new ShopSimpleExpandableListAdapter(
                this,
                groupData,
                R.layout.shop_group_header,
                new String[] { "text1" },
                new int[] { android.R.id.text1 },
                childData,
                R.layout.shop_row,
                new String[] { "SKU", "category", "name", "description" },
                new int[] { R.id.sku, R.id.category, R.id.name, R.id.description }
        );

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The SKU comes from the bound view rather than from childData positions, so this
                // keeps working however the groups are ordered.
                TextView tv = (TextView) v.findViewById(R.id.sku);
                String productSku = tv.getText().toString();
                requestPurchase(productSku);
                // Returning false tells the list the click was not consumed.
                return false;
            }
        });
        listView.setOnItemLongClickListener(new ShopLongClickListener(this));

        // Expand all groups.
        for (int counter = 0; counter < groupData.size(); counter++) {
            listView.expandGroup(counter);
        }
    }
    
    public void onClickBack(View v) {
        finish();
    }

    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.shop_info_title, R.string.shop_info).show();
    }

    /** Displays purchase options. */
    public void onViewMore(View view) {
        // The view's tag must hold a product SKU; a view without a tag is ignored.
        String productSku = (String) view.getTag();
        if (productSku != null) {
            MegathlonProduct product = localInAppBillingService.findProductBySku(productSku);
            Log.d(TAG, String.format("Showing options for [product=%s]", product));
            // Name and category come from the product looked up by SKU, so the options match what
            // is stored locally.
            new ShopLongClickListener(this).showOptions(productSku, product.getName(), product.getCategory());
        }
    }
}
