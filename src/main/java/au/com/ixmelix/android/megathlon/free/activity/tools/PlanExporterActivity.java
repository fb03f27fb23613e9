/*
 * Lists every training program with a duration or progress label and hands row taps to
 * PlanExporterClickListener. getData builds one map per program with row_id, name and duration,
 * which SimpleAdapter binds to row views by key. When the list is empty, a no-plans toast is
 * shown. Otherwise a pick-a-plan hint appears until the EXPORT_PLAN_MESSAGE_SHOWN flag is stored.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.exporter.PlanExporterClickListener;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlanExporterActivity extends ListActivity {

    private TrainingProgramDao trainingProgramDao;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_plan_screen);
        trainingProgramDao = new TrainingProgramDao(new DatabaseManager(this));

        // The names of the columns we are interested in
        String[] mAvailDataColumns = {
                "row_id",
                "name",
                "duration"
        };

        // The view IDs that will display the texts
        int[] mAvailDataViews = {
                R.id.row_id,
                R.id.name,
                R.id.duration
        };

        // The column keys and view ids pair up by index: row_id to R.id.row_id, name to R.id.name
        // and duration to R.id.duration.
        List<? extends Map<String,?>> items = getData();
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.training_program_row_without_more, mAvailDataColumns, mAvailDataViews);

        setListAdapter(adapter);
        getListView().setOnItemClickListener(new PlanExporterClickListener(this));

        SharedPreferences sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        Boolean exportMessageShown = sharedPreferences.getBoolean("EXPORT_PLAN_MESSAGE_SHOWN", false);
        // An empty list shows the no-plans toast every time and does not set the flag, so the hint
        // is still shown once plans exist.
        if(items.isEmpty()){
            Toast.makeText(this, R.string.no_programs_plan, Toast.LENGTH_LONG).show();
        }
        else if (!exportMessageShown) {
            Toast.makeText(this, R.string.pick_plan_message, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("EXPORT_PLAN_MESSAGE_SHOWN", true);
            editor.apply();
        }
    }

    /**
     * Each program falls into the first matching case: suspended, not started, in progress, or
     * finished. A program matching no case is left out of the list.
     */
    private List<? extends Map<String, ?>> getData() {
        List<TrainingProgram> all = trainingProgramDao.findAll();
        Date today = DateUtils.today();

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (TrainingProgram each : all) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("row_id", each.getId().toString());
            row.put("name", each.getName());
            String duration = each.getDuration().toString();
            // Suspended is checked first, so a suspended program inside its dates shows its length
            // and not its progress. The row is added before its duration is put, which is harmless
            // because the list holds the same map object.
            if (TrainingProgramStatus.SUSPENDED.name().equals(each.getStatus().name())) {
                data.add(row);
                row.put("duration", String.format(getString(R.string.x_weeks_long), duration));
            }
            else if (today.before(each.getStart())) {
                row.put("duration", String.format(getString(R.string.x_weeks_long), duration));
                data.add(row);
            }
            else if ((today.after(each.getStart()) || today.equals(each.getStart())) &&
                    (today.before(each.getEnd()) || today.equals(each.getEnd()))) {
                data.add(row);
                Long difference = today.getTime() - each.getStart().getTime();
                // 1000 * 60 * 60 * 24 * 7 is 604800000, which still fits in an int. Example: 15
                // days after the start, integer division gives 2 full weeks, plus 1 makes 3. Days
                // 0 to 6 give 1 and the first-week message.
                Long weeksCompleted = (difference / (1000 * 60 * 60 * 24 * 7)) + 1;
                if (weeksCompleted == 1) {
                    row.put("duration", getString(R.string.first_week_of_training, duration));
                }
                else {
                    row.put("duration", getString(R.string.x_out_of_y_weeks_completed, weeksCompleted, duration));
                }
            }
            else if (today.after(each.getEnd())) {
                data.add(row);
                row.put("duration", String.format(getString(R.string.x_weeks_long), each.getDuration().toString()));
            }
        }
        return data;
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.plan_exporter_info_title, R.string.plan_exporter_info).show();
    }
}
