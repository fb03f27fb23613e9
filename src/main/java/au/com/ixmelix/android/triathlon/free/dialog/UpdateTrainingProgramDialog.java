package au.com.ixmelix.android.triathlon.free.dialog;

import android.content.Context;
import android.widget.DatePicker;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.service.EventService;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

import java.util.Calendar;

/**
 * The plan form for an existing plan, filled with its name, its start date and its event. OK moves
 * the plan to the dates given and saves the stored event again rather than adding another.
 */
public class UpdateTrainingProgramDialog extends CreateTrainingProgramDialog {

    public UpdateTrainingProgramDialog(Context ownerActivity, Integer trainingProgramId) {
        super(ownerActivity, Constants.UPDATE_TRAINING_PLAN, Constants.TRAINING_PROGRAM_ID,
                trainingProgramId, R.string.update_plan, R.string.update);

        // The plan must exist. If findById returns null, the next line throws.
        TrainingProgram trainingProgram = new TrainingProgramService(ownerActivity).findById(trainingProgramId);
        setText(R.id.plan_name_edit_text, trainingProgram.getName());

        // The start choice is checked by default, so the picker shows the plan's start.
        Calendar start = Calendar.getInstance();
        // Calendar splits the stored start into the year, 0-based month and day that the picker
        // takes.
        start.setTime(trainingProgram.getStart());
        ((DatePicker) findViewById(R.id.reference_date_picker)).updateDate(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));

        // Keeping the found event in the field makes submit update it rather than create another.
        // Null means the plan has no event yet.
        event = new EventService(ownerActivity).findEventByTrainingProgramId(trainingProgramId);
        if (event != null) {
            setText(R.id.event_name_edit_text, event.getName());
            setText(R.id.event_location_edit_text, event.getLocation());
            setText(R.id.event_website_edit_text, event.getWebsite());
        }
    }
}
