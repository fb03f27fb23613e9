/*
 * Shows saved fatigue calculations in a list, loads one back into the calculator on a tap, and
 * deletes one after confirmation on a long press. The constructor opens the DAO, then getData
 * reads every saved calculation through it and turns each into a map whose keys the SimpleAdapter
 * binds to row views. Each row carries the calculation's id in its row_id view, which both
 * listeners parse to find or delete the stored record. Both actions end by dismissing the dialog,
 * so the list is only rebuilt when a new dialog is constructed.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.TrainingFatigueCalculatorActivity;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.TrainingFatigueCalculationDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoadPreviousCalculationDialog extends Dialog {

    private final ListView listView;
    private final TrainingFatigueCalculationDao trainingFatigueCalculationDao;

    /**
     * The context must be a TrainingFatigueCalculatorActivity, because a tap casts it to that type
     * to hand back the chosen calculation; any other context throws ClassCastException on the
     * first tap.
     */
    public LoadPreviousCalculationDialog(final Context context) {
        super( context );

        final DatabaseManager databaseManager = new DatabaseManager( context );
        trainingFatigueCalculationDao = new TrainingFatigueCalculationDao( databaseManager);

        setContentView( R.layout.training_fatigue_calculator_dialog );
        setTitle( R.string.load_previous_calculations );

        listView = (ListView) findViewById( android.R.id.list );


        // Keys in from pair by position with the view ids in to, so activity_type fills
        // R.id.activity_type, tt1 fills R.id.tt1 and so on, and these are exactly the keys getData
        // puts in each map.
        final String[] from = new String[] {"activity_type", "tt1", "tt2", "row_id"};
        final int[] to = new int[] {R.id.activity_type, R.id.tt1, R.id.tt2, R.id.row_id};
        final SimpleAdapter adapter = new SimpleAdapter( context, getData(), R.layout.training_fatigue_calculator_dialog_list_row, from, to );
        listView.setAdapter( adapter );

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes back from the row's displayed text, not from the adapter data, so
                // it depends on row_id having been bound with the numeric id; text that is not a
                // number throws NumberFormatException.
                final Integer rowId = Integer.valueOf(((TextView) view.findViewById(R.id.row_id)).getText().toString());
                // The full stored calculation is fetched again by id, because the list maps hold
                // only display strings.
                TrainingFatigueInput calculation = trainingFatigueCalculationDao.findById(rowId);

                ((TrainingFatigueCalculatorActivity) context).loadCalculation(calculation);

                dismiss();
            }
        });

        listView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Deletion waits for this confirmation; No only closes the alert and leaves the
                // list dialog open.
                new AlertDialog.Builder( context )
                        .setTitle(R.string.delete_calculation_title)
                        .setMessage(R.string.delete_calculation_confirmation_message)
                        .setNegativeButton(R.string.no, DismissListener.get())
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view is final so this inner listener can still read the long-pressed
                        // row's id when Yes is pressed later.
                        final Integer rowId = Integer.valueOf(((TextView) view.findViewById(R.id.row_id)).getText().toString());
                        trainingFatigueCalculationDao.delete(rowId);

                        // After a delete the list dialog closes instead of refreshing, so the
                        // removed row is not shown again.
                        dismiss();

                        Toast.makeText(context, R.string.delete_calculation_done, Toast.LENGTH_LONG).show();

                    }
                }).show();

                // The long press is consumed, so the normal click does not also load the row.
                return true;
            }
        });

        TextViewUtils.addDismissListener((TextView) findViewById( R.id.close_button ), this );

    }


    /**
     * Builds one map per saved calculation, in the order findAll returns them; no saved
     * calculations gives an empty list and an empty ListView.
     */
    private List<Map<String, Object>> getData() {
        final List<TrainingFatigueInput> calculations = trainingFatigueCalculationDao.findAll();
        final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        for (TrainingFatigueInput calculation : calculations ) {

            final Map<String, Object> map = new HashMap<String, Object>();
            CharSequence dateFormatted = TrainingProgramUtils.formatDate( calculation.getCreated() );
            // Label is the activity type followed by the formatted creation date in parentheses.
            map.put("activity_type", calculation.getActivityType().getType() + " (" + dateFormatted + ")");

            // A temporary Activity exists only so ActivityUtils.buildActivitySummary can format
            // the test; both tests share type and unit and differ only in distance and duration.
            final Activity activityTt1 = new Activity();
            activityTt1.setType(calculation.getActivityType().getType());
            activityTt1.setDistance(calculation.getTt1Distance());
            activityTt1.setDistanceUnit(calculation.getUnit().toString());

            final ActivityDuration tt1Duration = new ActivityDuration(calculation.getTt1DurationHours(),
                    calculation.getTt1DurationMinutes(), calculation.getTt1DurationSeconds());
            activityTt1.setDuration(tt1Duration);
            // The TT1 label string precedes the summary, so the two test lines stay
            // distinguishable in the row.
            map.put("tt1", getContext().getString(R.string.tt1) + " " + ActivityUtils.buildActivitySummary(activityTt1, getContext()));

            final Activity activityTt2 = new Activity();
            activityTt2.setType(calculation.getActivityType().getType());
            activityTt2.setDistance(calculation.getTt2Distance());
            activityTt2.setDistanceUnit(calculation.getUnit().toString());

            final ActivityDuration tt2Duration = new ActivityDuration(calculation.getTt2DurationHours(),
                    calculation.getTt2DurationMinutes(), calculation.getTt2DurationSeconds());
            activityTt2.setDuration(tt2Duration);
            map.put("tt2", getContext().getString(R.string.tt2) + " " + ActivityUtils.buildActivitySummary(activityTt2, getContext()));
            // The id is stored for the row_id view, where both listeners read it back.
            map.put("row_id", calculation.getId());

            data.add(map);
        }

        return data;
    }

}
