/*
 * Lists the ways a plan can be exported and hands the chosen one to
 * PlanExporterOptionsClickListener along with the plan id received as the "id" extra. Each row is
 * a map rendered through SimpleAdapter. Its activity_class value holds a PlanExporterOptionsEnum
 * constant name, which the listener turns back into the option. Only the spreadsheet-and-email row
 * is built.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.exporter;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity allowing the user to select the way the plan should be exported. Offered options are
 * as follows:
 * <ul>
 * 	<li>Spreadsheet and email plan
 * </ul>
 */
public class PlanExporterOptionsActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_plan_options_screen);
        TextViewUtils.setText(this, R.id.title_text_id, R.string.export_plan_options);

        String[] from = new String[] { "text1", "text2", "activity_class" };
        // from and to pair up by index: text1 and text2 fill the two standard text views, and
        // activity_class fills the view the click listener reads the option name from.
        int[] to = new int[] { android.R.id.text1, android.R.id.text2, R.id.activity_class };
        ListAdapter adapter = new SimpleAdapter(this, getData(), R.layout.tools_row, from, to);
        setListAdapter(adapter);

        // register listener
        int planId = getIntent().getExtras().getInt("id");
        // The launching intent must carry extras; an absent "id" key yields plan id 0 from getInt.
        getListView().setOnItemClickListener(new PlanExporterOptionsClickListener(this, planId));
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        Map<String, Object> spreadsheetAndEmail = new HashMap<String, Object>();
        spreadsheetAndEmail.put("text1", this.getString(R.string.spreadsheet_export_option));
        spreadsheetAndEmail.put("text2", this.getString(R.string.spreadsheet_export_option_description));
        // The constant's name is stored because SimpleAdapter shows values as text; valueOf in the
        // click listener turns it back into the constant.
        spreadsheetAndEmail.put("activity_class", PlanExporterOptionsEnum.SPREADSHEET_AND_EMAIL.name());
        data.add(spreadsheetAndEmail);

        return data;
    }


    /**
     * OnClick method called from the Layout.
     * @param v
     */
    public void onClickBack(View v) {
        this.finish();
    }

    /**
     * OnClick method called from the Layout.
     * @param v
     */
    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.plan_exporter_options_info_title, R.string.plan_exporter_options_info).show();
    }

}
