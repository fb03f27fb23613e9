/*
 * Builds the tap menu for one weekday of a training program template. On each click it loads the
 * day's template activities, picks one of three option sets by what the day holds, and shows them
 * in a dialog titled with the weekday name. The inner ClickListener matches the tapped label
 * against the same string resources to choose a screen. Every choice is launched through
 * startActivity, which passes the template, week template and day ids as extras.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekDayAddActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekDayCopyFromActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekDayDeleteActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekDayEditActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekDayMoveActivity;
import au.com.ixmelix.android.megathlon.free.activity.template.TemplateWeekTriathlonDayMoveActivity;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.List;

/**
 * Each instance is fixed to one template, week template and day, so every day view needs its own
 * listener.
 */
public class TrainingProgramTemplateDetailClickListener implements View.OnClickListener {
    private static final String               TAG                 = "TrainingProgramTemplateDetailClickListener";

    private TrainingProgramTemplateDetailActivity     context;
    private Integer                           trainingProgramTemplateId;
    private Integer                           weekDayId;
    private Integer                           weekTemplateId;
    private TrainingProgramTemplateDao                trainingProgramTemplateDao;

    public TrainingProgramTemplateDetailClickListener(final TrainingProgramTemplateDetailActivity context, final Integer weekDayId, final Integer weekTemplateId, final Integer trainingProgramTemplateId) {
        this.context = context;
        this.weekDayId = weekDayId;
        this.weekTemplateId = weekTemplateId;
        this.trainingProgramTemplateId = trainingProgramTemplateId;

        // The DAO is created once per listener and reused on every click.
        this.trainingProgramTemplateDao = new TrainingProgramTemplateDao(new DatabaseManager(context));
    }

    @Override
    public void onClick(final View v) {
        // Activities are queried on each click, so the menu reflects edits made on screens opened
        // earlier.
        List<ActivityTemplate> activities = this.trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(this.weekTemplateId, this.weekDayId);

        String[] options = null;
        // A single no-training entry only allows adding or copying. A single triathlon-day entry
        // only allows moving it. Anything else, including an empty day or several activities, gets
        // the five edit options.
        if (activities.size() == 1 && ActivityType.isNoTraining(activities.get(0).getType())) {
            options = new String[] { context.getString(R.string.add_training_session), context.getString(R.string.copy_activities_from_different_day) };
        } else if (activities.size() == 1 && ActivityType.isTriathlonDay(activities.get(0).getType())) {
            options = new String[] { context.getString(R.string.move_triathlon_day) };
        } else {
            options = new String[] { context.getString(R.string.add_training_session), context.getString(R.string.edit_training_session), context.getString(R.string.move_different_day),
                    context.getString(R.string.delete_training_activities), context.getString(R.string.copy_activities_from_different_day) };
        }

        // The close button only dismisses the dialog; every action comes from the item list.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(getTitle());
        builder.setItems(options, new ClickListener(options));
        builder.show();
    }

    /**
     * Returns a string resource id, so setTitle(int) resolves it. Unlike a program day, the title
     * is the weekday name with no date.
     */
    private int getTitle() {
        return WeekDayEnum.getById(this.weekDayId).getDescription();
    }

    /**
     * All template screens receive the same three extras, so the target screen alone decides what
     * happens to the day.
     */
    private void startActivity(final Class<?> klass) {
        Intent intent = new Intent(context, klass);
        intent.putExtra("trainingProgramTemplateId", trainingProgramTemplateId);
        intent.putExtra("weekTemplateId", weekTemplateId);
        intent.putExtra("weekDayId", weekDayId);
        Log.d(TAG, String.format("Opening %s[trainingProgramTemplateId=%s, weekTemplateId=%s weekDayId=%s]", klass.getSimpleName(), trainingProgramTemplateId, weekTemplateId, weekDayId));
        context.startActivity(intent);
    }

    /**
     * Matches by label rather than position, so one dispatch chain serves all three option sets.
     */
    private class ClickListener implements DialogInterface.OnClickListener
    {
        private String[] options;

        public ClickListener(final String[] options) {
            this.options = options;
        }

        public void onClick(DialogInterface dialog, int item) {
            // item indexes the array that was passed to setItems, so it stays within that array's
            // bounds.
            String option = options[item];
            if (context.getString(R.string.add_training_session).equals(option)) {
                startActivity(TemplateWeekDayAddActivity.class);
            } else if (context.getString(R.string.move_different_day).equals(option)) {
                startActivity(TemplateWeekDayMoveActivity.class);
            } else if (context.getString(R.string.delete_training_activities).equals(option)) {
                startActivity(TemplateWeekDayDeleteActivity.class);
            } else if (context.getString(R.string.move_triathlon_day).equals(option)) {
                startActivity(TemplateWeekTriathlonDayMoveActivity.class);
            } else if (context.getString(R.string.edit_training_session).equals(option)) {
                startActivity(TemplateWeekDayEditActivity.class);
            } else if (context.getString(R.string.copy_activities_from_different_day).equals(option)) {
                startActivity(TemplateWeekDayCopyFromActivity.class);
            }
            // The dialog is dismissed after every choice, including a label that matches no
            // branch.
            dialog.dismiss();
        }
    }
}
