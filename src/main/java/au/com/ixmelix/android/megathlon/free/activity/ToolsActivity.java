/*
 * Lists the tools the user owns by keeping only those tools whose id matches the reference id of a
 * product returned for the TOOL category. Each row also carries the tool's activity class, for
 * ToolsClickListener to use on tap. onResume rebuilds the list only when the REFRESH_TOOLS
 * preference flag is true, then resets the flag. The bottom bar buttons start the other screens,
 * and the share button opens a context menu built by MegathlonMenu.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.common.backbutton.BackButtonManager;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.menu.MegathlonMenu;
import au.com.ixmelix.android.triathlon.free.activity.PromotionUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.ToolsClickListener;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All tools available by user.
 */
public class ToolsActivity extends ListActivity {

    private static final String TAG = ToolsActivity.class.getSimpleName();
    private MegathlonLocalInAppBillingService localInAppBillingService;
    private SharedPreferences sharedPreferences;

    private MegathlonMenu megathlonMenu;
    private BackButtonManager backButtonManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);

        // Created before fillData on the next lines, since getData queries it.
        DatabaseManager databaseManager = new DatabaseManager(this);
        localInAppBillingService = new MegathlonLocalInAppBillingService(databaseManager);

        // Same file name as ShopActivity, so both screens share these flags.
        sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);

        fillData();

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(new ToolsClickListener(this));

        // Registering the share button lets onClickShareBarIcon open its context menu, which
        // onCreateContextMenu fills.
        registerForContextMenu(findViewById(R.id.share_button));

        // Used only by later callbacks (context menu and back press), so creating them after
        // fillData is fine.
        megathlonMenu = new MegathlonMenu(this);
        backButtonManager = new BackButtonManager(this);

        PromotionUtils.addPlusPromotionButton(this, MegathlonProduct.Category.TOOL);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Refresh if triggered.
        Boolean refresh = sharedPreferences.getBoolean("REFRESH_TOOLS", false);
        if (refresh) {
            Log.d(TAG, "Refreshing tools...");
            fillData();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("REFRESH_TOOLS", false);
            editor.apply();
        }
    }

    public void fillData() {
        // Keys and view ids are paired by position. activity_class lands in R.id.activity_class
        // next to the two text lines.
        String[] from = new String[] { "text1", "text2", "activity_class" };
        int[] to = new int[] { android.R.id.text1, android.R.id.text2, R.id.activity_class };
        setListAdapter(new SimpleAdapter(this, getData(), R.layout.tools_row, from, to));
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Fetched with the true flag, unlike ShopActivity's false. These products are what
        // hasBeenPurchased matches tools against.
        List<MegathlonProduct> allPurchasedTools = localInAppBillingService.findProducts(MegathlonProduct.Category.TOOL, true);

        List<Tool> allTools = localInAppBillingService.findAllTools();
        // Rows keep the order of findAllTools; the loop only filters.
        for (Tool tool : allTools) {
            if (hasBeenPurchased(allPurchasedTools, tool)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("text1", StringResources.getString(this, tool.getName()));
                map.put("text2", StringResources.getString(this, tool.getDescription()));
                map.put("activity_class", tool.getActivityClass());
                data.add(map);
            }
        }

        return data;
    }

    /**
     * Returns true if any product's reference id equals the tool's id. The loop runs over the
     * whole list even after a match, so the cost is one pass per tool.
     */
    private boolean hasBeenPurchased(List<MegathlonProduct> allPurchasedTools, Tool tool) {
        boolean hasBeenPurchased = false;
        for (MegathlonProduct product : allPurchasedTools) {
            if (product.getReferenceId() == tool.getId()) {
                hasBeenPurchased = true;
            }
        }

        return hasBeenPurchased;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        megathlonMenu.inflateMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // R.array.email_text is the text resource MegathlonMenu is given for the chosen share
        // option.
        return megathlonMenu.selectOption(item, R.array.email_text);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left entirely to BackButtonManager; the default finish is not called
        // here.
        backButtonManager.onBackPressed();
    }

    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.tools_info_title, R.string.tools_info).show();
    }

    public void onClickPlus(View v) {
        // ShopActivity is found by name through ResourcesUtils, and the TOOL name sent here is
        // what ShopActivity turns back into its category with valueOf.
        Intent intent = new Intent(this, ResourcesUtils.getClazz("ShopActivity", this));
        intent.putExtra("category", MegathlonProduct.Category.TOOL.name());
        startActivity(intent);
    }

    /** Template button clicked. */
    public void onClickTemplateBarIcon(View v) {
        Intent intent = new Intent(this, ResourcesUtils.getClazz("TrainingProgramTemplateActivity", this));
        startActivity(intent);
    }
    /** Program button clicked. */
    public void onClickProgramBarIcon(View v) {
        Intent intent = new Intent(this, TrainingProgramActivity.class);
        startActivity(intent);
    }
    /** Calendar button clicked. */
    public void onClickCalendarBarIcon(View v) {
        Intent intent = new Intent(this, CalendarWeeklyActivity.class);
        startActivity(intent);
    }
    /** Tool button clicked. */
    public void onClickToolBarIcon(View v) {
        // Do nothing...
    }
    /** Share button clicked. */
    public void onClickShareBarIcon(View v) {
        // Works because onCreate registered the share button for a context menu.
        openContextMenu(v);
    }
    /** Settings button clicked. */
    public void onClickSettingsBarIcon(View v) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }
}
