/*
 * Holds the program, week template and week day ids fixed at construction and, on each tap,
 * forwards them with the activity to TrainingProgramUtils.navigateToWeekDayEditActivity, which
 * performs the navigation.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;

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
        // The log records the week template and week day ids but not the program id.
        Log.d(getClass().getSimpleName(), String.format("Opening WeekDayEditActivity [weekId=%s weekDayId=%s]", weekTemplateId, weekDayId));
        TrainingProgramUtils.navigateToWeekDayEditActivity(context, trainingProgramId, weekTemplateId, weekDayId);
    }
}
