/*
 * Builds a per-week summary table for the training plan whose id arrives in the launching intent's
 * "id" extra. onCreate asks PlanSummaryReportService for the report, then sets the plan name as
 * the title and the distance unit on the swim, cycle and run column labels. It then inflates one
 * table row per report row with addTableRow. For long reports the total row is put at the top, and
 * cells of a totals row are shown in bold.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static au.com.ixmelix.android.activity.utils.TextViewUtils.setText;
import static au.com.ixmelix.android.html.HtmlUtils.bold;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.service.plansummaryreport.PlanSummaryReportResult;
import au.com.ixmelix.android.triathlon.free.service.plansummaryreport.PlanSummaryReportResult.Row;
import au.com.ixmelix.android.triathlon.free.service.plansummaryreport.PlanSummaryReportService;

public class TrainingProgramSummaryReportActivity extends Activity {


    private PlanSummaryReportService planSummaryReportService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_program_summary_report);

        planSummaryReportService = new PlanSummaryReportService(this);

        // getExtras() must return a bundle, so the launching intent has to carry extras. If the
        // "id" key is absent, Bundle.getInt yields 0.
        int planId = getIntent().getExtras().getInt("id");
        PlanSummaryReportResult report = planSummaryReportService.report(planId);

        setText(this, R.id.plan_summary_report, report.getPlanName());

        String unitOfMeasurement = getUnitOfMeasurement();
        setText(this, R.id.swim_kms_label, unitOfMeasurement);
        setText(this, R.id.cycle_kms_label, unitOfMeasurement);
        setText(this, R.id.run_kms_label, unitOfMeasurement);

        TableLayout tableLayout = (TableLayout)findViewById(R.id.results_table);

        // The total row is only added here when there are more than eight week rows, and it goes
        // before them so it sits at the top. For example, 12 rows give 13 table rows with the
        // total first. With eight or fewer rows this method adds no total row.
        if (report.getRows().size() > 8) {
            addTableRow(report.getTotalRow(), tableLayout);
        }

        for (Row row : report.getRows()) {
            addTableRow(row, tableLayout);
        }
    }

    /**
     * Each row is inflated with no parent and then appended to the table, so rows show in the
     * order this method is called.
     */
    private void addTableRow(Row row, TableLayout tableLayout) {
        TableRow tableRow = (TableRow)getLayoutInflater().inflate(R.layout.training_program_summary_report_row, null);

        setText(tableRow, R.id.week_name, row.getWeekName());

        // The swim, cycle, run and weights cells are bolded only when row.isTotals() is true;
        // otherwise the raw value is set.
        setText(tableRow, R.id.swim_kms, row.isTotals() ? bold(row.getSwimKms()) : row.getSwimKms());
        setText(tableRow, R.id.swim_time, row.isTotals() ? bold(row.getSwimTime()) : row.getSwimTime());
        setText(tableRow, R.id.cycle_kms, row.isTotals() ? bold(row.getCycleKms()) : row.getCycleKms());
        setText(tableRow, R.id.cycle_time, row.isTotals() ? bold(row.getCycleTime()) : row.getCycleTime());
        setText(tableRow, R.id.run_kms, row.isTotals() ? bold(row.getRunKms()) : row.getRunKms());
        setText(tableRow, R.id.run_time, row.isTotals() ? bold(row.getRunTime()) : row.getRunTime());

        setText(tableRow, R.id.weights, row.isTotals() ? bold(row.getWeightsNumberOfSessions()) : row.getWeightsNumberOfSessions());
        setText(tableRow, R.id.weights_time, row.isTotals() ? bold(row.getWeightsTime()) : row.getWeightsTime());

        // The total time cell is always bold, whatever the row type, and a blank total is replaced
        // by the no_data string.
        setText(tableRow, R.id.total_time, StringUtils.isNotBlank(row.getTotalTime()) ? bold(row.getTotalTime()) : bold(getString(R.string.no_data)));

        tableLayout.addView(tableRow);
    }

    private String getUnitOfMeasurement() {
        return TrainingProgramUtils.getUnitOfMeasurementFormatted(this);
    }

    /**
     * Handle the back button onClick event
     */
    public void onClickBack(View view) {
        // Finishing the activity returns the user to whatever screen is below it in the back
        // stack.
        finish();
    }

    public void onClickInfo(View v) {
        InformationDialog dialog = new InformationDialog(this, R.string.plan_summary_report_info_title, R.string.plan_summary_report_info);
        dialog.show();
    }
}
