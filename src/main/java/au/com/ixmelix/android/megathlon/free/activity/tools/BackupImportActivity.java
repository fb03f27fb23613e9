/*
 * Screen that backs up the chosen functional areas to a dated .mgn file and imports a chosen .mgn
 * file, with both jobs run off the UI thread. Checkbox clicks write boolean flags into one shared
 * BaseModel through CheckBoxBindingListener. A single change listener on that model enables the
 * backup button, shows the selected import path and ticks PLANS whenever EVENTS is ticked without
 * it. onBackup and onImport read the model, build a BackupContext and pass it to
 * BackupImportService inside an AsyncTask. Both tasks share the progressDialog field, which
 * onPostExecute and onDestroy dismiss.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.choosefile.ChooseFileDialog;
import au.com.ixmelix.android.choosefile.FileSelectionEvent;
import au.com.ixmelix.android.choosefile.FileSelectionListener;
import au.com.ixmelix.android.choosefile.FileSelectionTypeEnum;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.exception.ImportExportException;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupContext;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupException;
import au.com.ixmelix.android.triathlon.free.service.backup.BackupImportService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BackupImportActivity extends Activity {

    private static final String TAG = "BackupImportActivity";
    /**
     * Holds the area flags, SEND_EMAIL and IMPORT_FILE under string keys. It is shared by the
     * checkbox listeners, the change listener, the file chooser callback and both tasks, so a key
     * renamed in one place must be renamed in all of them.
     */
    private BaseModel model = new BaseModel();
    private BackupImportService service;
    /**
     * Fixed once in onCreate, so a screen left open past midnight still writes a file named with
     * the day it was opened. Only this name goes into the BackupContext; the full path is shown to
     * the user but not passed on.
     */
    private String backupFileName;
    /**
     * Both tasks assign this field, so it always refers to the most recently shown dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_import_screen);

        service = new BackupImportService(this);

        /**
         * backup section (start)
         */
        addCheckBoxListener(R.id.templates_checkbox, "TEMPLATES");
        // Each call binds one checkbox to one model key. SEND_EMAIL is bound the same way but is
        // only an option and not a backup area.
        addCheckBoxListener(R.id.plans_checkbox, "PLANS");
        addCheckBoxListener(R.id.off_plan_checkbox, "OFF_PLAN");
        addCheckBoxListener(R.id.events_checkbox, "EVENTS");
        addCheckBoxListener(R.id.race_checklist_checkbox, "RACE_CHECKLIST");
        addCheckBoxListener(R.id.training_fatigue_checkbox, "TRAINING_FATIGUE");
        addCheckBoxListener(R.id.body_metrics_checkbox, "BODY_METRICS");
        addCheckBoxListener(R.id.backup_email_checkbox, "SEND_EMAIL");

        final View backupButton = findViewById(R.id.backup_button);
        // The button stays disabled until the model listener sees at least one area ticked.
        backupButton.setEnabled(false);

        TextView backupFileSelectedText = (TextView) findViewById(R.id.backup_file_path_id);
        // The .mgn suffix is the same one the import chooser filters on, so backups made here can
        // be picked for import.
        backupFileName = "backup-" + DateUtils.getTodayFileNameDateFormat() + ".mgn";
        // Any early return in this block also skips the import setup and the model listener
        // registered below. On such a screen, ticking areas never enables the backup button.
        try {
            File dirPath = FileManager.getPublicStorageDir(this);
            if (dirPath == null) {
                Toast.makeText(this, getString(R.string.error_import_export) + getString(R.string.error_import_export_no_permission), Toast.LENGTH_LONG).show();
                return;
            }

            backupFileSelectedText.setText(dirPath + File.separator + backupFileName);
        }
        catch (ImportExportException iee) {
            Toast.makeText(this, iee.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, iee.getMessage(), iee);
            return;
        }
        /**
         * backup section (end)
         */

        /**
         * import section (start)
         */
        final View importButton = findViewById(R.id.import_button_id);
        // The import button is enabled only once the listener receives a non-blank IMPORT_FILE
        // path.
        importButton.setEnabled(false);

        final TextView importFileSelectedText = (TextView) findViewById(R.id.import_file_path_id);
        importFileSelectedText.setText(R.string.import_file_selected_message_no_file_selected);
        /**
         * import section (end)
         */


        final CheckBox plansCheckbox = (CheckBox) findViewById(R.id.plans_checkbox);
        // Runs on every model change, whatever the key, so the backup button state is recomputed
        // even when only the import file changes.
        model.addChangeListener(new ModelChangeListener() {
            @Override
            public void onChange(ModelChangeEvent event) {
                boolean atLeastOneFunctionalAreaEnabled = false;
                // SEND_EMAIL is not in this check, so ticking only the email box leaves backup
                // disabled.
                if (model.get("TEMPLATES", false) || model.get("PLANS", false) ||
                        model.get("OFF_PLAN", false) || model.get("EVENTS", false) ||
                        model.get("RACE_CHECKLIST", false) || model.get("TRAINING_FATIGUE", false) ||
                        model.get("BODY_METRICS", false)) {
                    atLeastOneFunctionalAreaEnabled = true;
                }
                backupButton.setEnabled(atLeastOneFunctionalAreaEnabled);

                // IMPORT_FILE is set only by the chooser callback in onSelectImportFile. A blank
                // path clears the label and disables import again.
                if (event.getKey().equals("IMPORT_FILE")) {
                    String fileSelected = (String) event.getNewValue();
                    if (StringUtils.isNotBlank(fileSelected)) {
                        importFileSelectedText.setText(fileSelected);
                        importButton.setEnabled(true);
                    }
                    else {
                        importFileSelectedText.setText("");
                        importButton.setEnabled(false);
                    }
                }

                // Example: EVENTS is ticked while PLANS is off. performClick ticks the plans box,
                // whose binding sets PLANS to true. That fires this listener again with key PLANS,
                // and now the condition fails, so the loop stops. Unticking PLANS while EVENTS is
                // on ticks it straight back the same way.
                if (event.getKey().equals("EVENTS") || event.getKey().equals("PLANS")) {
                    Boolean eventsChecked = model.get("EVENTS", false);
                    Boolean plansChecked = model.get("PLANS", false);

                    if (eventsChecked && !plansChecked) {
                        plansCheckbox.performClick();
                        Toast.makeText(BackupImportActivity.this, R.string.backup_events_checked_plan_must_be_selected, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void addCheckBoxListener(int resourceId, String key) {
        CheckBox checkBox = (CheckBox) findViewById(resourceId);
        CheckBoxBindingListener listener = new CheckBoxBindingListener(model, key);
        checkBox.setOnClickListener(listener);
    }

    /**
     * Lint is suppressed because onPostExecute calls Activity.isDestroyed, which exists only from
     * API 17.
     */
    @SuppressLint("NewApi")
    public void onBackup(final View view) {
        // Disabling the tapped button keeps a second tap from starting a parallel backup;
        // onPostExecute re-enables it.
        view.setEnabled(false);
        BackupContext backupContext = new BackupContext();
        backupContext.setFileName(backupFileName);
        Map<String, Boolean> backupAreas = new HashMap<>();
        backupAreas.put("TEMPLATES", model.get("TEMPLATES", false));
        backupAreas.put("PLANS", model.get("PLANS", false));
        backupAreas.put("OFF_PLAN", model.get("OFF_PLAN", false));
        backupAreas.put("EVENTS", model.get("EVENTS", false));
        backupAreas.put("RACE_CHECKLIST", model.get("RACE_CHECKLIST", false));
        backupAreas.put("TRAINING_FATIGUE", model.get("TRAINING_FATIGUE", false));
        backupAreas.put("BODY_METRICS", model.get("BODY_METRICS", false));
        // RUNNING_SHOE has no checkbox; it is derived from the other flags. Example: with only
        // OFF_PLAN ticked, PLANS is false and OFF_PLAN is true, so RUNNING_SHOE is true.
        backupAreas.put("RUNNING_SHOE", backupAreas.get("PLANS") || backupAreas.get("OFF_PLAN"));
        // The area map and the email flag go into the context under separate keys, "backupAreas"
        // and "SEND_EMAIL".
        backupContext.set("backupAreas", backupAreas);
        backupContext.set("SEND_EMAIL", model.get("SEND_EMAIL", false));
        AsyncTask<BackupContext, Void, ResultEnum> asyncTask = new AsyncTask<BackupContext, Void, ResultEnum>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(BackupImportActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog cannot be cancelled, so the user cannot return to the screen while
                // the service is still writing.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.backup_progress_dialog_message));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected ResultEnum doInBackground(BackupContext... backupContext) {
                try {
                    // Runs on a worker thread. Only BackupException becomes FAILED; any other
                    // exception thrown here is not caught by this method.
                    service.backupData(backupContext[0]);
                }
                catch (BackupException e) {
                    Log.e(TAG, "Exception occurred while backing up data", e);
                    return ResultEnum.FAILED;
                }
                return ResultEnum.SUCCESS;
            }

            @Override
            protected void onPostExecute(ResultEnum result) {
                // A screen rotated or closed meanwhile has no window left for dialogs.
                if (isDestroyed()) {
                    return;
                }
                // The button is re-enabled only inside this null check, together with the
                // dismissal.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    view.setEnabled(true);
                }
                // Success shows an information message. Failure shows an alert whose dismissal is
                // handled by DismissListener.
                switch (result) {
                case SUCCESS:
                    ValidationUtils.displayMessage(BackupImportActivity.this, R.string.backup_successful_title, R.string.backup_successful_message);
                    break;
                case FAILED:
                    ValidationUtils.alertMessage(BackupImportActivity.this, R.string.backup_error_title, R.string.backup_error_message, DismissListener.get());
                    break;
                }
            }
        };

        // The context is the only varargs argument, which is why doInBackground reads
        // backupContext[0].
        asyncTask.execute(backupContext);
    }

    /**
     * Opens a chooser rooted at the same storage folder that backups are written to, listing only
     * .mgn files. Storage or permission problems show a toast instead of the dialog.
     */
    public void onSelectImportFile(final View view) {
        try {
            File dirPath = FileManager.getPublicStorageDir(this);
            if (dirPath == null) {
                Toast.makeText(this, getString(R.string.error_import_export) + getString(R.string.error_import_export_no_permission), Toast.LENGTH_LONG).show();
            }
            else {
                final ChooseFileDialog dialog = new ChooseFileDialog(this, dirPath, FileSelectionTypeEnum.FILE);
                dialog.setFileEndsWith(".mgn");
                dialog.addListener(new FileSelectionListener() {
                    @Override
                    public void onSelection(FileSelectionEvent event) {
                        Log.i(TAG, String.format("Import file selected [%s]", event.getSelectedFile()));
                        // Setting the model key fires the change listener, which updates the path
                        // label and enables the import button. The stored value is a full path,
                        // unlike the bare file name used for backups.
                        model.set("IMPORT_FILE", event.getSelectedFile().getPath());
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
        catch (ImportExportException iee) {
            Toast.makeText(this, iee.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, iee.getMessage(), iee);
        }
    }

    @SuppressLint("NewApi")
    public void onImport(final View view) {
        // Disabled for the same reason as in onBackup: to stop a second import starting while one
        // runs.
        view.setEnabled(false);
        AsyncTask<BackupContext, Void, ResultEnum> asyncTask = new AsyncTask<BackupContext, Void, ResultEnum>() {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(BackupImportActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.import_progress_dialog_message));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected ResultEnum doInBackground(BackupContext... backupContext) {
                try {
                    service.importData(backupContext[0]);
                }
                catch (BackupException e) {
                    Log.e(TAG, "Exception occurred while importing data", e);
                    return ResultEnum.FAILED;
                }
                return ResultEnum.SUCCESS;
            }

            @Override
            protected void onPostExecute(ResultEnum result) {
                // A screen rotated or closed meanwhile has no window left for dialogs.
                if (isDestroyed()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    view.setEnabled(true);
                }
                switch (result) {
                    case SUCCESS:
                        ValidationUtils.displayMessage(BackupImportActivity.this, R.string.import_successful_title, R.string.import_successful_message);
                        break;
                    case FAILED:
                        ValidationUtils.alertMessage(BackupImportActivity.this, R.string.import_error_title, R.string.import_error_message, DismissListener.get());
                        break;
                }
            }
        };
        BackupContext backupContext = new BackupContext();
        // This value is normally a non-blank path, because the import button is enabled only after
        // one has been stored.
        String importFilePath = (String) model.get("IMPORT_FILE");
        backupContext.setFileName(importFilePath);
        asyncTask.execute(backupContext);
    }

    public void onClickBack(View v) {
        finish();
    }

    public void onClickInfo(View v) {
        new InformationDialog(this, R.string.backup_import_info_title, R.string.backup_import_info).show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the window. A task that finishes later
        // sees isDestroyed and returns before touching dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * The only two outcomes doInBackground reports back to the UI thread.
     */
    enum ResultEnum { SUCCESS, FAILED }
}
