/*
 * Builds a screen where the user picks a source week and weekday of a training program, lists that
 * day's activities with checkboxes, and copies the ticked ones into the target week and day named
 * in the intent extras. Both spinners write their selection into one shared form model. A listener
 * on that model rebuilds the activity list whenever either key changes and both are set. Each
 * listed activity gets its own model holding its checkbox state, type and both descriptions, and
 * Copy is enabled only while at least one of them is ticked. On confirm, every deletion and insert
 * runs in one database transaction, and then the screen closes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.Week;

import java.util.ArrayList;
import java.util.List;

/**
 * A form containing spinners for week number and week day selection, as well
 * as a list of all activities for the selected week and day.
 * 
 * When the user confirms, the selected activities are copied to the target
 * day, replacing any no-training activity of that day.
 * 
 */
public final class WeekDayCopyFromActivity extends AbstractWeekDayActivity {

    /**
     * Key under which each per-activity model keeps the source activity's type, so the copy can be
     * built without reloading the source.
     */
    private static final String ACTIVITY_TYPE = "activityType";
    private static final String TAG = "WeekDayCopyFromActivity";
    /**
     * Container rebuilt from scratch on every source change; it holds one row per listed activity
     * or no-training message.
     */
    private LinearLayout copyFromActivitiesLayout;
    /**
     * Shared by both spinners, under the keys COPY_FROM_WEEK and COPY_FROM_WEEK_DAY; its change
     * listener drives the list rebuild.
     */
    private BaseModel formModel = new BaseModel();
    /**
     * One model per copyable activity currently shown, in display order; it is cleared together
     * with the layout, so it never holds rows from an earlier selection.
     */
    private List<BaseModel> copyModels = new ArrayList<BaseModel>();
    private static final String COPY_FROM_WEEK = "copyFromWeek";
    private static final String COPY_FROM_WEEK_DAY = "copyFromWeekDay";
    /**
     * Checkbox key inside each copy model; it is read with a FALSE default, so a row whose
     * checkbox was never clicked counts as not selected.
     */
    private static final String COPY = "copy";
    private static final String DESCRIPTION_IMPERIAL = "descriptionImperial";
    private static final String DESCRIPTION_METRIC = "descriptionMetric";
    /**
     * Its positive action starts disabled and is switched only by the per-activity listeners.
     */
    private NegativePositiveActionBar actionBar;

    @Override
    protected void contentView() {
        setContentView(R.layout.week_day_copy_from_activity_screen);
    }

    @Override
    protected void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String unit = TrainingProgramUtils.getUnitOfMeasurement(this);
        // Bundle.getInt yields 0 when the extra is absent; the value is boxed to Integer here.
        final Integer planId = getIntent().getExtras().getInt("trainingProgramId");
        copyFromActivitiesLayout = (LinearLayout) findViewById(R.id.copy_from_activities_layout);
        actionBar = (NegativePositiveActionBar) findViewById(R.id.negative_positive_action_bar_id);
        // Nothing is ticked yet, so Copy stays off until a checkbox enables it.
        actionBar.setPositiveActionEnabled(false);
        actionBar.setPositiveActionCaption(R.string.copy);
        // Create the week spinner
        final Spinner copyFromWeekSpinner = (Spinner) findViewById(R.id.copy_from_week_spinner);
        final String[] weeks = getWeeks(planId);
        final ArrayAdapter<String> copyFromWeeksAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_row, weeks);
        copyFromWeeksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromWeekSpinner.setAdapter(copyFromWeeksAdapter);
        copyFromWeekSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Binds the selection into formModel under COPY_FROM_WEEK; the change listener below reads
        // that value back as a String.
        copyFromWeekSpinner.setOnItemSelectedListener(new SpinnerBindingListener(formModel, COPY_FROM_WEEK));
        copyFromWeekSpinner.setSelection(0);
        // Create the week day spinner
        final Spinner copyFromWeekDaySpinner = (Spinner) findViewById(R.id.copy_from_week_day_spinner);
        final String[] weekDays = getWeekDays(new ArrayList<Integer>());
        final ArrayAdapter<String> copyFromWeekDaysAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_row, weekDays);
        copyFromWeekDaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromWeekDaySpinner.setAdapter(copyFromWeekDaysAdapter);
        copyFromWeekDaySpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        copyFromWeekDaySpinner.setOnItemSelectedListener(new SpinnerBindingListener(formModel, COPY_FROM_WEEK_DAY));
        copyFromWeekDaySpinner.setSelection(0);
        // Reacts only to the two spinner keys and does nothing until both the week and the day
        // hold a value.
        formModel.addChangeListener(new ModelChangeListener() {
            @Override
            public void onChange(final ModelChangeEvent modelChangeEvent) {
                final String key = modelChangeEvent.getKey();
                if (COPY_FROM_WEEK.equals(key) || COPY_FROM_WEEK_DAY.equals(key)) {
                    final String copyFromWeekNumber = (String) formModel.get(COPY_FROM_WEEK);
                    final String copyFromWeekDay = (String) formModel.get(COPY_FROM_WEEK_DAY);
                    if (copyFromWeekNumber != null && copyFromWeekDay != null) {
                        // Views and models are cleared together, which keeps copyModels matched to
                        // the visible checkboxes, so onPositiveAction copies only rows from the
                        // current selection.
                        copyFromActivitiesLayout.removeAllViews();
                        copyModels.clear();
                        // The week number comes from the spinner position rather than from the
                        // stored label: position 0 maps to week 1, and position 2 to week 3, so
                        // the week list must run in order from week 1.
                        final Week week = trainingProgramDao.findWeekByTrainingProgramIdAndWeekNumber(
                                planId, copyFromWeekSpinner.getSelectedItemPosition() + 1);
                        // The selected day label is turned back into a weekday id, then passed
                        // through the base class's getWeekDayOffsetDayId before the query.
                        final Integer weekDayId = getWeekDayOffsetDayId(TrainingProgramUtils.getWeekDayIdFromDescription(
                                WeekDayCopyFromActivity.this, copyFromWeekDay));
                        final List<Activity> activities = trainingProgramDao
                                .findActivitiesByWeekIdAndWeekDayId(week.getId(),
                                        weekDayId);
                        Log.d(TAG, String
                                .format("Copy from week parameters [weekId=%s, weekDayId=%s] have changed. Fetching activities [found %s activities]",
                                        week.getId(), weekDayId, activities.size()));
                        // Check if it's a no training day
                        for (final ActivityTemplate activity : activities) {
                            if (ActivityType.isNoTraining(activity.getType())) {
                                final TextView textView = new TextView(
                                        WeekDayCopyFromActivity.this);
                                textView.setText(Html.fromHtml(getString(R.string.no_training_day)));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                copyFromActivitiesLayout.addView(textView);
                            } else {
                                // Create the list of activities
                                final BaseModel copyModel = new BaseModel();
                                copyModel.setId(activity.getId());
                                // Every checkbox change rescans all copy models and enables Copy
                                // if any one is ticked; for example, ticking two rows and then
                                // unticking one leaves it enabled.
                                copyModel.addChangeListener(new ModelChangeListener() {
                                    @Override
                                    public void onChange(
                                            final ModelChangeEvent modelChangeEvent) {
                                        boolean anySelection = false;
                                        for (final BaseModel model : copyModels) {
                                            final Boolean copy = model.get(COPY, Boolean.FALSE);
                                            if (copy) {
                                                anySelection = true;
                                            }
                                        }
                                        actionBar.setPositiveActionEnabled(anySelection);
                                    }
                                });
                                copyModels.add(copyModel);
                                final CheckBox checkBox = new CheckBox(WeekDayCopyFromActivity.this);
                                // The binding listener stores the click under COPY in this row's
                                // model, which fires the listener above.
                                checkBox.setOnClickListener(new CheckBoxBindingListener(copyModel,
                                        COPY));
                                final ImageView activityTypeImage = new ImageView(
                                        WeekDayCopyFromActivity.this);
                                activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(
                                        WeekDayCopyFromActivity.this, activity.getType()));
                                // The type and both descriptions are kept in the model so the copy
                                // keeps both units, whichever unit is currently displayed.
                                copyModel.set(ACTIVITY_TYPE, activity.getType());
                                final TextView activityDescriptionText = new TextView(
                                        WeekDayCopyFromActivity.this);
                                activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                activityDescriptionText.setPadding(3, 0, 0, 0);
                                // Shows the description in the current unit; a blank one falls
                                // back to the "no description" string.
                                String descriptionString = activity.getDescription(unit);
                                if (StringUtils.isBlank(descriptionString)) {
                                    descriptionString = getString(R.string.no_description_found);
                                }
                                // Only the text before the first "<br>" is shown, so "5 km
                                // run<br>easy pace" displays as "5 km run"; a description that
                                // starts with the tag (index 0) is shown whole.
                                final int indexOfLineBreak = descriptionString.indexOf("<br>");
                                if (indexOfLineBreak > 0) {
                                    descriptionString = descriptionString.substring(0,
                                            indexOfLineBreak);
                                }
                                activityDescriptionText.setText(Html.fromHtml(descriptionString));
                                // We need to remember the description in case we copy
                                // the
                                // activity
                                copyModel.set(DESCRIPTION_METRIC, activity.getDescriptionMetric());
                                copyModel.set(DESCRIPTION_IMPERIAL,
                                        activity.getDescriptionImperial());
                                // Add the activity components to a layout
                                final LinearLayout linearLayout = new LinearLayout(
                                        WeekDayCopyFromActivity.this);
                                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                                linearLayout.addView(checkBox);
                                linearLayout.addView(activityTypeImage);
                                linearLayout.addView(activityDescriptionText);
                                copyFromActivitiesLayout.addView(linearLayout);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies each ticked model into the target day named by the extras "weekTemplateId" and
     * "weekDayId".
     */
    @Override
    public void onPositiveAction(final View view) {
        final Bundle extras = getIntent().getExtras();
        final int targetWeekId = extras.getInt("weekTemplateId");
        final int targetWeekDayId = extras.getInt("weekDayId");
        final SQLiteDatabase writableDatabase = databaseManager.getWritableDatabase();
        // Every deletion and insert shares this transaction: if any DAO call throws,
        // setTransactionSuccessful is never reached, endTransaction rolls everything back, and the
        // exception escapes before finish().
        writableDatabase.beginTransaction();
        try {
            for (final BaseModel copyModel : copyModels) {
                final Boolean copy = copyModel.get(COPY, Boolean.FALSE);
                if (copy) {
                    final Integer activityIdToCopy = (Integer) copyModel.getId();
                    // Get the activities of the day - if any of these are
                    // no-training
                    // type, delete them
                    final List<Activity> activitiesOfTheDay = trainingProgramDao
                            .findActivitiesByWeekIdAndWeekDayId(targetWeekId, targetWeekDayId,
                                    writableDatabase);
                    for (final Activity a : activitiesOfTheDay) {
                        if (ActivityType.isNoTraining(a.getType())) {
                            trainingProgramDao.deleteActivity(a.getId(), writableDatabase);
                        }
                    }
                    // Copy the activity
                    final Activity copiedActivity = new Activity();
                    copiedActivity.setType((String) copyModel.get(ACTIVITY_TYPE));
                    copiedActivity
                            .setDescriptionMetric((String) copyModel.get(DESCRIPTION_METRIC));
                    copiedActivity.setDescriptionImperial((String) copyModel
                            .get(DESCRIPTION_IMPERIAL));
                    copiedActivity.setWeekTemplateId(targetWeekId);
                    copiedActivity.setWeekDayId(targetWeekDayId);
                    trainingProgramDao.insertActivity(copiedActivity, writableDatabase);
                    // The logged id is that of the source activity, not of the inserted row.
                    Log.d(TAG, "Copy " + activityIdToCopy);
                }
            }
            writableDatabase.setTransactionSuccessful();
            // Shown once the transaction is marked successful; the commit itself happens in
            // endTransaction in the finally block.
            Toast.makeText(this, R.string.activities_copied_successfully, Toast.LENGTH_SHORT)
                    .show();
        } finally {
            writableDatabase.endTransaction();
            // The writable database is closed after every confirm, whether the copy succeeded or
            // failed.
            writableDatabase.close();
            Log.i(TAG, "Activity/ies copy committed successfully.");
        }
        // Reached only when no exception escaped the try block.
        finish();
    }
}
