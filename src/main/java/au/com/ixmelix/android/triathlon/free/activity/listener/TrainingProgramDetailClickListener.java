package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayEditActivity;

/**
 * Opens the editor for one week day of a training program, passing the three ids it needs.
 */
public class TrainingProgramDetailClickListener implements View.OnClickListener {

    private TrainingProgramDetailActivity context;
    private Integer trainingProgramId;
    private Integer weekTemplateId;
    private Integer weekDayId;

    public TrainingProgramDetailClickListener(TrainingProgramDetailActivity context, Integer trainingProgramId, Integer weekTemplateId, Integer weekDayId) {
        this.context = context;
        this.trainingProgramId = trainingProgramId;
        this.weekTemplateId = weekTemplateId;
        this.weekDayId = weekDayId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, WeekDayEditActivity.class);
        // Extra keys must match the names WeekDayEditActivity reads; null ids are passed as absent
        // values.
        intent.putExtra("trainingProgramId", trainingProgramId);
        intent.putExtra("weekTemplateId", weekTemplateId);
        intent.putExtra("weekDayId", weekDayId);
        Log.d(getClass().getSimpleName(), String.format("Opening WeekDayEditActivity [weekId=%s weekDayId=%s]", weekTemplateId, weekDayId));
        context.startActivity(intent);
    }
}
