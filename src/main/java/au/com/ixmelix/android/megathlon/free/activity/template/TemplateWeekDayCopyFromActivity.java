/*
 * Lets the user pick a source week and weekday of a training program template, lists that day's
 * activities with checkboxes, and copies the ticked ones into the target week day given in the
 * launching intent. Spinner selections are bound into formModel, and a change listener on
 * formModel rebuilds the on-screen list and copyModels whenever either selection changes. Each
 * copy model snapshots one activity's type and both descriptions, and enables the copy action only
 * while at least one box is ticked. onPositiveAction then inserts new activity templates from
 * those snapshots in one database transaction and closes the screen.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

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

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateWeekDayCopyFromActivity extends AbstractTemplateWeekDayActivity {

    /**
     * Holds the chosen source week and weekday strings under COPY_FROM_WEEK and
     * COPY_FROM_WEEK_DAY; its change listener, registered at the end of onCreate, drives the list
     * refresh.
     */
    private BaseModel formModel = new BaseModel();
    private LinearLayout copyFromActivitiesLayout;
    private final static String COPY_FROM_WEEK = "copyFromWeek";
    private final static String COPY_FROM_WEEK_DAY = "copyFromWeekDay";
    /**
     * One model per copyable activity of the source day currently shown, keyed by that activity's
     * id; it is cleared and refilled on every source change, so onPositiveAction only sees what is
     * on screen.
     */
    private List<BaseModel> copyModels = new ArrayList<BaseModel>();
    private static final String COPY = "copy";
    private static final String ACTIVITY_TYPE = "activityType";
    private static final String DESCRIPTION_METRIC = "descriptionMetric";
    private static final String DESCRIPTION_IMPERIAL = "descriptionImperial";
    private static final String TAG = "TemplateWeekDayCopyFromActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String unit = TrainingProgramUtils.getUnitOfMeasurement(this);
        findViewById(R.id.week_navigation_bar).setVisibility(View.GONE);
        copyFromActivitiesLayout = (LinearLayout) findViewById(R.id.copy_from_activities_layout);

        // Bundle.getInt yields 0 when the extra is absent, so a missing template id looks up
        // template 0.
        Integer templateId = getIntent().getExtras().getInt("trainingProgramTemplateId");

        actionBar.setPositiveActionCaption(R.string.copy);

        final Spinner copyFromWeekSpinner = (Spinner) findViewById(R.id.copy_from_week_spinner);
        String[] weeks = getWeeks(templateId);

        ArrayAdapter<String> copyFromWeeksAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_row, weeks);
        copyFromWeeksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromWeekSpinner.setAdapter(copyFromWeeksAdapter);
        copyFromWeekSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // The binding listener stores the selected week under COPY_FROM_WEEK in formModel, which
        // the change listener below reads back.
        SpinnerBindingListener copyFromWeekSpinnerBindingListener = new SpinnerBindingListener(formModel, COPY_FROM_WEEK);
        copyFromWeekSpinner.setOnItemSelectedListener(copyFromWeekSpinnerBindingListener);
        copyFromWeekSpinner.setSelection(0);

        final Spinner copyFromWeekDaySpinner = (Spinner) findViewById(R.id.copy_from_week_day_spinner);
        String[] weekDays = getWeekDays(new ArrayList<>());

        ArrayAdapter<String> copyFromWeekDaysAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_row, weekDays);

        copyFromWeekDaysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        copyFromWeekDaySpinner.setAdapter(copyFromWeekDaysAdapter);

        SpinnerBindingListener copyFromWeekDaySpinnerBindingListener = new SpinnerBindingListener(formModel, COPY_FROM_WEEK_DAY);
        copyFromWeekDaySpinner.setOnItemSelectedListener(copyFromWeekDaySpinnerBindingListener);
        copyFromWeekDaySpinner.setSelection(0);

        // The listener is notified for any formModel key, but only the two spinner keys trigger a
        // rebuild. It returns early until both have a value, so a single selection alone does not
        // query the database.
        formModel.addChangeListener(new ModelChangeListener() {
            @Override
            public void onChange(ModelChangeEvent event) {
                String key = event.getKey();
                if (COPY_FROM_WEEK.equals(key) || COPY_FROM_WEEK_DAY.equals(key)) {
                    String copyFromWeekNumber = formModel.get(COPY_FROM_WEEK);
                    String copyFromWeekDay = formModel.get(COPY_FROM_WEEK_DAY);

                    if (copyFromWeekNumber == null || copyFromWeekDay == null) {
                        return;
                    }

                    // Old rows and models are dropped first so ticks from a previously shown
                    // source day cannot leak into the copy.
                    copyFromActivitiesLayout.removeAllViews();
                    copyModels.clear();

                    // Spinner positions are zero-based, week numbers start at 1
                    WeekTemplate weekTemplate = trainingProgramTemplateDao
                            .findWeekByTrainingProgramTemplateIdAndWeekNumber(templateId, copyFromWeekSpinner.getSelectedItemPosition() + 1);
                    // The weekday id comes from the spinner's display text, while the week number
                    // above comes from the spinner position: the second week item is position 1,
                    // giving week number 2.
                    Integer weekDayId = TrainingProgramUtils.getWeekDayIdFromDescription(TemplateWeekDayCopyFromActivity.this,
                            copyFromWeekDay);
                    List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplate.getId(),
                            weekDayId);

                    Log.d(TAG, String.format(
                            "Copy from week parameters [weekTemplateId=%s, weekDayId=%s] have changed. Fetching activities [found %s activities]",
                            weekTemplate.getId(), weekDayId, activities.size()));

                    for (ActivityTemplate a : activities) {
                        // No-training placeholders become a plain text line with no checkbox and
                        // no model, so they can never be ticked or copied.
                        if (ActivityType.isNoTraining(a.getType())) {
                            TextView textView = new TextView(TemplateWeekDayCopyFromActivity.this);
                            textView.setText(Html.fromHtml(getString(R.string.no_training_day)));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            copyFromActivitiesLayout.addView(textView);
                        } else {
                            BaseModel copyModel = new BaseModel();
                            copyModel.setId(a.getId());
                            // On every tick or untick the listener rescans all copyModels and
                            // enables the copy action if any has COPY set, otherwise disables it.
                            copyModel.addChangeListener(new ModelChangeListener() {

                                @Override
                                public void onChange(ModelChangeEvent event) {
                                    boolean anySelection = false;
                                    for (BaseModel model : copyModels) {
                                        // Models whose checkbox was never clicked have no COPY
                                        // value and default to false.
                                        Boolean copy = model.get(COPY, false);
                                        if (copy) {
                                            anySelection = true;
                                        }
                                    }
                                    actionBar.setPositiveActionEnabled(anySelection);
                                }

                            });
                            copyModels.add(copyModel);
                            CheckBox checkBox = new CheckBox(TemplateWeekDayCopyFromActivity.this);
                            checkBox.setOnClickListener(new CheckBoxBindingListener(copyModel, COPY));

                            ImageView activityTypeImage = new ImageView(TemplateWeekDayCopyFromActivity.this);
                            activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(TemplateWeekDayCopyFromActivity.this, a.getType()));

                            // Type and both unit descriptions are kept on the model so
                            // onPositiveAction can build the copy without reading the source
                            // again; both variants are kept whatever unit is displayed.
                            copyModel.set(ACTIVITY_TYPE, a.getType());
                            TextView activityDescriptionText = new TextView(TemplateWeekDayCopyFromActivity.this);
                            activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            activityDescriptionText.setPadding(3, 0, 0, 0);
                            String descriptionString = a.getDescription(unit);
                            // The placeholder text is only for display; the model still stores the
                            // activity's own metric and imperial descriptions.
                            if (StringUtils.isBlank(descriptionString)) {
                                descriptionString = getString(R.string.no_description_found);
                            }
                            // Only the text before the first "<br>" is shown, so "Swim
                            // 1km<br>drills" displays as "Swim 1km". A string starting with "<br>"
                            // gives index 0, fails the > 0 test and is shown whole.
                            int indexOfLineBreak = descriptionString.indexOf("<br>");
                            if (indexOfLineBreak > 0) {
                                descriptionString = descriptionString.substring(0, indexOfLineBreak);
                            }
                            activityDescriptionText.setText(Html.fromHtml(descriptionString));
                            copyModel.set(DESCRIPTION_METRIC, a.getDescriptionMetric());
                            copyModel.set(DESCRIPTION_IMPERIAL, a.getDescriptionImperial());

                            // Each row lays out checkbox, type icon and description side by side,
                            // vertically centred.
                            LinearLayout linearLayout = new LinearLayout(TemplateWeekDayCopyFromActivity.this);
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

        });
    }

    @Override
    protected void contentView() {
        setContentView(R.layout.week_day_copy_from_activity_screen);
    }

    @Override
    public void onPositiveAction(View view) {
        Bundle b = getIntent().getExtras();

        // The target week and day come from the intent extras, not from the spinners, which only
        // choose the source.
        int targetWeekTemplateId = b.getInt("weekTemplateId");
        int targetWeekDayId = b.getInt("weekDayId");

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        // All deletes and inserts run in one transaction; if anything throws before
        // setTransactionSuccessful, endTransaction in the finally block rolls them all back.
        db.beginTransaction();
        try {

            for (BaseModel model : copyModels) {
                Boolean copy = model.get(COPY, false);
                if (copy) {
                    Integer activityIdToCopy = (Integer) model.getId();
                    // The target day is read again for each ticked activity through the same db
                    // handle, so it sees this transaction's earlier changes; once the first pass
                    // has removed the no-training placeholder, later passes find none to delete.
                    List<ActivityTemplate> activitiesOfTheDay = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(
                            targetWeekTemplateId, targetWeekDayId, db);
                    // A no-training placeholder is removed because the target day is about to hold
                    // a real activity.
                    for (ActivityTemplate a : activitiesOfTheDay) {
                        if (ActivityType.isNoTraining(a.getType())) {
                            trainingProgramTemplateDao.deleteActivityTemplate(a.getId(), db);
                        }
                    }
                    // The new row is built only from the model's snapshot and gets no id, so it is
                    // inserted as a fresh activity and the source activity is left untouched;
                    // activityIdToCopy is only logged.
                    ActivityTemplate activityTemplate = new ActivityTemplate();
                    activityTemplate.setType(model.<String> get(ACTIVITY_TYPE));
                    activityTemplate.setDescriptionMetric(model.<String> get(DESCRIPTION_METRIC));
                    activityTemplate.setDescriptionImperial(model.<String> get(DESCRIPTION_IMPERIAL));
                    activityTemplate.setWeekTemplateId(targetWeekTemplateId);
                    activityTemplate.setWeekDayId(targetWeekDayId);
                    trainingProgramTemplateDao.insertActivityTemplate(activityTemplate, db);
                    Log.d(TAG, "Copy " + activityIdToCopy);
                }
            }
            db.setTransactionSuccessful();
            Toast.makeText(this, R.string.activities_copied_successfully, Toast.LENGTH_SHORT).show();
        } finally {
            db.endTransaction();
            db.close();
            Log.i(TAG, "Activity/ies copy committed successfully.");
        }
        // Closes the screen after the transaction has ended and the database is closed.
        finish();

    }
}
