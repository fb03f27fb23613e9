/*
 * Runs the export chosen on PlanExporterOptionsActivity for the plan id given at construction. The
 * option is identified by the enum constant name shown in the row's activity_class view. It is
 * then dispatched to the matching TrainingProgramService export method.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.exporter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

/**
 * Listener class triggered when a row is clicked on the PlanExporterOptionsActivity.
 */
public class PlanExporterOptionsClickListener implements AdapterView.OnItemClickListener {

    private TrainingProgramService trainingProgramService;
    private Integer planId;

    public PlanExporterOptionsClickListener(Context context, Integer planId ) {
        this.trainingProgramService = new TrainingProgramService(context);
        this.planId = planId;
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String activityClass = ((TextView) view.findViewById(R.id.activity_class)).getText().toString();

        // Text that names no PlanExporterOptionsEnum constant makes valueOf throw
        // IllegalArgumentException, so the row data and the enum names must match exactly.
        PlanExporterOptionsEnum optionSelected = PlanExporterOptionsEnum.valueOf(activityClass);
        // PHONE_CALENDAR calls exportToCalendar, though the options screen builds only the
        // spreadsheet row.
        switch (optionSelected) {
            case SPREADSHEET_AND_EMAIL:
                trainingProgramService.exportToSpreadsheetAndEmail(planId);
                break;

            case PHONE_CALENDAR:
                trainingProgramService.exportToCalendar(planId);
                break;
        }
    }

}
