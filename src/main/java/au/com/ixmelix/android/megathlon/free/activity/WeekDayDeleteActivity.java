/*
 * Lists the activities of one week day, named by the extras "weekTemplateId" and "weekDayId", with
 * a checkbox beside each ordinary activity, and deletes the ticked ones on confirm. No-training
 * and triathlon-day entries appear as text only, with no checkbox. Every activity still gets a
 * model, and a shared listener enables Delete only while some model is ticked. Deletion runs in
 * one transaction that inserts a no-training activity if the day would be left empty; it then
 * refreshes the widgets and closes the screen.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.util.ArrayList;
import java.util.List;

/**
 * A form containing a checkbox for each activity for the specified day. The
 * activities are prefixed with an activity type image. No-training and
 * triathlon days are shown as text only.
 * 
 * Users select the activities to delete.
 * 
 */
public final class WeekDayDeleteActivity extends AbstractWeekDayActivity {

    /**
     * One model per activity of the day, text-only rows included; its size is the day's starting
     * activity count in onPositiveAction.
     */
    private List<BaseModel> models = new ArrayList<BaseModel>();
    private NegativePositiveActionBar actionBar;
    /**
     * Checkbox key, read with a FALSE default, so rows never clicked count as kept.
     */
    private final String DELETE = "delete";
    private LinearLayout dayContentsLayout;

    @Override
    protected void contentView() {
        setContentView(R.layout.week_day_delete_activity_screen);
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String unit = TrainingProgramUtils.getUnitOfMeasurement(this);
        final Bundle extras = getIntent().getExtras();
        final Integer weekTemplateId = extras.getInt("weekTemplateId");
        final Integer weekDayId = extras.getInt("weekDayId");
        actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
        actionBar.setPositiveActionEnabled(false);
        actionBar.setPositiveActionCaption(R.string.delete_training_activities);
        dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);
        for (final Activity activity : trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(
                weekTemplateId, weekDayId)) {
            final BaseModel model = new BaseModel();
            // The model id is the activity id, cast back to Integer when the row is deleted.
            model.setId(activity.getId());
            // Every checkbox change rescans all models and enables Delete only if at least one is
            // ticked.
            model.addChangeListener(new ModelChangeListener() {
                @Override
                public void onChange(final ModelChangeEvent modelChangeEvent) {
                    boolean anySelection = false;
                    for (final BaseModel model : models) {
                        final Boolean delete = model.get(DELETE, Boolean.FALSE);
                        if (delete) {
                            anySelection = true;
                        }
                    }
                    actionBar.setPositiveActionEnabled(anySelection);
                }
            });
            // Added before the type check, so text-only activities are counted too, even though
            // they can never be ticked.
            models.add(model);
            if (!ActivityType.isNoTraining(activity.getType())
                    && !ActivityType.isTriathlonDay(activity.getType())) {
                // Only activities that are neither no-training nor triathlon-day reach this branch
                // and get a checkbox row.
                final CheckBox checkBox = new CheckBox(this);
                checkBox.setOnClickListener(new CheckBoxBindingListener(model, DELETE));
                final ImageView activityTypeImage = new ImageView(this);
                activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, activity
                        .getType()));
                final TextView activityDescriptionText = new TextView(this);
                activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                activityDescriptionText.setPadding(3, 0, 0, 0);
                String descriptionString = activity.getDescription(unit);
                if (StringUtils.isBlank(descriptionString)) {
                    // Here a blank description shows as empty text, with no placeholder message.
                    descriptionString = "";
                }
                // Trims at the first "<br>": "Swim 1 km<br>drills" shows "Swim 1 km", while a
                // description starting with the tag (index 0) is kept whole.
                final int indexOfLineBreak = descriptionString.indexOf("<br>");
                if (indexOfLineBreak > 0) {
                    descriptionString = descriptionString.substring(0, indexOfLineBreak);
                }
                activityDescriptionText.setText(Html.fromHtml(descriptionString));
                final LinearLayout checkLayout = new LinearLayout(this);
                checkLayout.setOrientation(LinearLayout.HORIZONTAL);
                checkLayout.setGravity(Gravity.CENTER_VERTICAL);
                checkLayout.addView(checkBox);
                checkLayout.addView(activityTypeImage);
                checkLayout.addView(activityDescriptionText);
                dayContentsLayout.addView(checkLayout);
            } else {
                final TextView textView = new TextView(this);
                if (ActivityType.isNoTraining(activity.getType())) {
                    textView.setText(Html.fromHtml(getString(R.string.no_training_day)));
                } else {
                    textView.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dayContentsLayout.addView(textView);
                // Text-only rows have no checkbox, so nothing on them can enable Delete.
                actionBar.setPositiveActionEnabled(false);
            }
        }
    }

    @Override
    public void onPositiveAction(final View v) {
        final Bundle extras = getIntent().getExtras();
        final int weekTemplateId = extras.getInt("weekTemplateId");
        final int weekDayId = extras.getInt("weekDayId");
        final SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            // Starts from the full count of the day's activities: with three activities all
            // ticked, it reaches 0. Text-only rows can't be ticked, so a day containing one never
            // reaches 0.
            int activitiesLeftInDay = models.size();
            for (final BaseModel model : models) {
                final Integer id = (Integer) model.getId();
                final Boolean delete = model.get(DELETE, Boolean.FALSE);
                if (delete) {
                    trainingProgramDao.deleteActivity(id, writableDatabase);
                    activitiesLeftInDay--;
                }
            }
            // If we're left with 0 activities for the day, add a no-training
            // day activity
            if (activitiesLeftInDay == 0) {
                // The placeholder is not completed and has empty descriptions, so the day keeps at
                // least one activity.
                final Activity activity = new Activity();
                activity.setType(ActivityType.NO_TRAINING.getType());
                activity.setCompleted(false);
                activity.setDescriptionMetric("");
                activity.setDescriptionImperial("");
                activity.setWeekTemplateId(weekTemplateId);
                activity.setWeekDayId(weekDayId);
                trainingProgramDao.insertActivity(activity, writableDatabase);
            }
            // If any deletion or the insert throws, this line is skipped and endTransaction rolls
            // back every change.
            writableDatabase.setTransactionSuccessful();
            Toast.makeText(this, R.string.training_session_activity_deleted,
                    Toast.LENGTH_SHORT).show();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
            Log.i(getClass().getSimpleName(), "Add activity committed successfully.");
            // Runs in the finally block, so the widgets are refreshed even when the transaction
            // rolled back.
            WidgetUpdater.updateMyWidgets(this, null);
        }
        // Reached only when no exception escaped the try block.
        finish();
    }
}
