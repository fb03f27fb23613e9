/*
 * Offers actions on one training plan from a list. A long press reads the plan's id from the row's
 * row_id text, loads the plan and shows a dialog of six actions titled with the plan name. Choices
 * are dispatched by position, so the order of the options array and the switch cases must stay in
 * step. Viewing, exporting and reporting open screens with the id as extra "id". Updating,
 * changing status and deleting go through dialogs, and the status and delete confirm actions call
 * TrainingProgramService and then activity.fillData() to refresh the list.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramSummaryReportActivity;
import au.com.ixmelix.android.megathlon.free.activity.tools.exporter.PlanExporterOptionsActivity;
import au.com.ixmelix.android.triathlon.free.dialog.DeleteTrainingPlanDialog;
import au.com.ixmelix.android.triathlon.free.dialog.UpdatePlanStatusDialog;
import au.com.ixmelix.android.triathlon.free.dialog.UpdateTrainingProgramDialog;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

public class TrainingProgramLongClickListener implements AdapterView.OnItemLongClickListener {

    private TrainingProgramActivity activity;
    /**
     * Created once per listener and shared by showOptions and the confirm actions of the status
     * and delete dialogs.
     */
    private TrainingProgramService trainingProgramService;

    public TrainingProgramLongClickListener(TrainingProgramActivity activity) {
        this.activity = activity;
        trainingProgramService = new TrainingProgramService(activity);
    }

    public boolean onItemLongClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Each null check guards the next lookup; a missing view, text view or text shows no
        // dialog. The row text must be a decimal integer such as "12", otherwise Integer.valueOf
        // throws NumberFormatException.
        if(view != null) {
            TextView rowTextView = (TextView)view.findViewById(R.id.row_id);
            if(rowTextView != null) {
                CharSequence rowText = rowTextView.getText();
                if(rowText != null) {
                    Integer rowId = Integer.valueOf(rowText.toString());
                    if(rowId != null) {
                        showOptions(rowId);
                    }
                }
            }
        }

        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * Public, so a caller can open the menu for a known id without a list row. The plan is loaded
     * once when the menu is built, and its suspended state decides both the third label and the
     * status applied later.
     */
    public void showOptions(final Integer rowId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.close, DismissListener.get());

        final TrainingProgram trainingProgram = trainingProgramService.findById(rowId);
        builder.setTitle(trainingProgram.getName());

        // Positions 0 to 5 correspond to the switch cases below. Index 2 toggles its label: a
        // suspended plan shows resume, and choosing it targets ACTIVE, while an active plan shows
        // suspend and targets SUSPENDED.
        String[] options = {
                activity.getString(R.string.view_plan),
                activity.getString(R.string.update_plan),
                trainingProgram.isSuspended() ? 
                        activity.getString(R.string.resume_plan) : 
                        activity.getString(R.string.suspend_plan),
                activity.getString(R.string.delete_plan),
                activity.getString(R.string.export_plan),
                activity.getString(R.string.view_summary_report),
        };

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch(item) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(activity, TrainingProgramDetailActivity.class);
                        intent.putExtra("id", rowId);
                        activity.startActivity(intent);
                        break;
                    case 1:
                        UpdateTrainingProgramDialog updateDialog = 
                            new UpdateTrainingProgramDialog(activity, rowId);
                        updateDialog.show();
                        break;
                    case 2:
                        // Derived from the plan as it was loaded when the menu opened, not re-read
                        // at tap time.
                        final TrainingProgramStatus status;
                        if (trainingProgram.isSuspended()) {
                            status = TrainingProgramStatus.ACTIVE;
                        } else {
                            status = TrainingProgramStatus.SUSPENDED;
                        }

                        final UpdatePlanStatusDialog suspendPlanDialog = new UpdatePlanStatusDialog(activity, status);
                        suspendPlanDialog.setPositiveAction(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The list is refreshed with fillData after the status update, so
                                // it shows the new state before the dialog closes.
                                trainingProgramService.updatePlanStatus(rowId, status);
                                activity.fillData();
                                suspendPlanDialog.dismiss();

                                // The message is chosen from trainingProgram as loaded when the
                                // menu opened, while the update only receives rowId. So a plan
                                // that was suspended gets the resume message after being resumed.
                                Toast.makeText(
                                        activity, 
                                        trainingProgram.isSuspended() ? 
                                                R.string.resume_plan_successful : 
                                                R.string.suspend_plan_successful, Toast.LENGTH_SHORT).show();
                            }
                        });
                        suspendPlanDialog.show();
                        break;
                    case 3:
                        final DeleteTrainingPlanDialog deleteTrainingPlanDialog = 
                                        new DeleteTrainingPlanDialog(activity);
                        deleteTrainingPlanDialog.setPositiveAction(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Whether event details are deleted too comes from the delete
                                // dialog's own setting, read when the user confirms.
                                trainingProgramService.deleteWithTransaction(rowId, 
                                        deleteTrainingPlanDialog.includeEventDetailsDelete());
                                activity.fillData();
                                deleteTrainingPlanDialog.dismiss();

                                Toast.makeText(activity, R.string.delete_plan_successful, 
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        deleteTrainingPlanDialog.show();
                        break;
                    case 4:
                        // The exporter takes the plan id under the same "id" key as the detail
                        // screen.
                        Intent exporterIntent = new Intent();
                        exporterIntent.setClass(activity, PlanExporterOptionsActivity.class);
                        exporterIntent.putExtra("id", rowId);
                        activity.startActivity(exporterIntent);
                        break;
                    case 5:
                        // The summary report also receives the plan id as "id".
                        Intent reportIntent = new Intent();
                        reportIntent.setClass(activity, TrainingProgramSummaryReportActivity.class);
                        reportIntent.putExtra("id", rowId);
                        activity.startActivity(reportIntent);
                        break;
                }
            }
        });

        builder.show();
    }
}
