/*
 * Shows a fatigue calculation passed in through the "result" intent extra: the fatigue rate, or
 * "not applicable" with a warning, the activity, and one table row per result row with its
 * distance, time and speed. The more-options menu saves the "input" extra to the database, emails
 * the results as a CSV attachment, or shows help. The caller must supply both extras. Saving
 * stores the inputs, not the computed rows. Email reads "result" from the intent again rather than
 * keeping it in a field.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.csv.CsvGenerationException;
import au.com.ixmelix.android.csv.CsvUtils;
import au.com.ixmelix.android.email.EmailUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueInput;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueResult;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueResultRow;
import au.com.ixmelix.android.megathlon.free.exception.ImportExportException;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.TrainingFatigueCalculationDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TrainingFatigueCalculatorResultsActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_fatigue_calculator_results);

        final TrainingFatigueResult result = (TrainingFatigueResult) getIntent().getSerializableExtra("result");

        // When the rate is flagged as not applicable, the number is replaced by a label, and a
        // long toast explains why.
        if (result.getFatigueRateNotApplicable()) {
            ((TextView) findViewById(R.id.fatigue_rate_result)).setText(R.string.not_applicable);
            Toast.makeText(this, R.string.not_double_warning, Toast.LENGTH_LONG).show();
        } else {
            ((TextView) findViewById(R.id.fatigue_rate_result)).setText(result.getFatigueRate());
        }

        ((TextView) findViewById(R.id.activity_result)).setText(result.getActivityType().getType());

        final TableLayout resultsTable = (TableLayout) findViewById(R.id.results_table);

        // One row view is inflated per result row, and the rows are added to the table in the
        // order getRows returns them.
        for (TrainingFatigueResultRow row : result.getRows()) {
            final TableRow tableRow = (TableRow) getLayoutInflater().inflate(R.layout.training_fatigue_calculator_results_row, null);
            ((TextView) tableRow.findViewById(R.id.distance_result)).setText(row.getDistance());
            ((TextView) tableRow.findViewById(R.id.time_result)).setText(row.getTime());
            ((TextView) tableRow.findViewById(R.id.speed_result)).setText(row.getSpeed());
            resultsTable.addView(tableRow);
        }

    }

    public void onClickMore(final View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(getString(R.string.more_options));

        // The option indices 0 to 2 are matched in the switch below and must stay in step with
        // this array.
        final String[] options = { getString(R.string.save_current_calculation), getString(R.string.email_calculation_results), getString(R.string.screen_information) };

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Each save opens a new DatabaseManager and DAO.
                        final DatabaseManager databaseManager = new DatabaseManager(TrainingFatigueCalculatorResultsActivity.this);
                        final TrainingFatigueCalculationDao trainingFatigueCalculationDao = new TrainingFatigueCalculationDao(databaseManager);
                        // The input is what gets stored, so loading it later refills the
                        // calculator form rather than showing these results.
                        final TrainingFatigueInput trainingFatigueInput = (TrainingFatigueInput) getIntent().getSerializableExtra("input");
                        trainingFatigueCalculationDao.insert(trainingFatigueInput);
                        Toast.makeText(TrainingFatigueCalculatorResultsActivity.this, R.string.calculation_saved, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        onClickEmail(null);
                        break;
                    case 2:
                        onClickInfo(null);
                        break;
                }
            }
        });

        builder.show();
    }

    public void onClickBack(final View view) {
        finish();
    }

    /**
     * Writes the result to a CSV file in public storage, then opens an email with that file
     * attached. Any failure shows a message and returns before the email step, so an email is only
     * started once the file has been generated.
     */
    public void onClickEmail(final View view) {
        final TrainingFatigueResult result = (TrainingFatigueResult) getIntent().getSerializableExtra("result");

        final String fileName = getString(R.string.export_fatigue_results_file_name);

        // The file is assigned inside the try block. Both catch blocks return, so the file is set
        // by the time it is read after the block.
        File file = null;

        try {
            final File dirPath = FileManager.getPublicStorageDir(this);

            // A null directory is treated as a permission problem. The user is told, and no file
            // is written.
            if (dirPath == null) {
                Toast.makeText(this, getString(R.string.error_import_export) + getString(R.string.error_import_export_no_permission), Toast.LENGTH_LONG).show();
                return;
            }

            file = new File(dirPath, fileName + ".csv");

            final List<List<Object>> data = new ArrayList<List<Object>>();
            // The first three rows are label and value pairs: the date, the activity, and the
            // fatigue rate.
            data.add(CsvUtils.row(getString(R.string.date), TrainingProgramUtils.formatDate(DateUtils.today())));
            data.add(CsvUtils.row(getString(R.string.activity), result.getActivityType().getType()));

            if (result.getFatigueRateNotApplicable()) {
                data.add(CsvUtils.row(getString(R.string.fatigue_rate), getString(R.string.not_applicable)));
            } else {
                data.add(CsvUtils.row(getString(R.string.fatigue_rate), result.getFatigueRate()));
            }

            // A blank row separates the summary from the table of distance, time and speed.
            data.add(CsvUtils.emptyRow());
            data.add(CsvUtils.row(getString(R.string.distance), getString(R.string.time), getString(R.string.speed)));

            for (TrainingFatigueResultRow resultRow : result.getRows()) {
                data.add(CsvUtils.row(resultRow.getDistance(), resultRow.getTime(), resultRow.getSpeed()));
            }

            // A generation failure shows the file-creation error and stops before the email step.
            CsvUtils.generateCsvFile(file, data);
        } catch (ImportExportException e) {
            // The import/export failure message is shown both as a toast and as a dialog.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            ValidationUtils.displayMessage(this, getString(R.string.error_import_export), e.getMessage());
            return;
        } catch (CsvGenerationException e) {
            ValidationUtils.displayMessage(this, getString(R.string.file_creation_error_title), getString(R.string.file_creation_error_message));
            return;
        }

        final String sendTo = "";
        EmailUtils.sendWithAttachment(sendTo, getString(R.string.send_fatigue_results_csv_email_subject), getString(R.string.send_fatigue_results_csv_email_body), this,
                file.getPath());
    }

    public void onClickInfo(final View view) {
        new InformationDialog(this, R.string.training_fatigue_calculator_info_title, R.string.training_fatigue_calculator_results_info).show();
    }
}
