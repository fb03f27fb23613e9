/*
 * Shows the activities of one template week day, named by the intent's weekTemplateId and
 * weekDayId, and deletes the ones the user ticks. Every activity gets a BaseModel, but only
 * ordinary activities get a checkbox row bound to its DELETE key; no-training and triathlon-day
 * entries appear as text only. Each model's change listener enables the delete action while any
 * box is ticked. onPositiveAction deletes the ticked rows in one transaction and, when no activity
 * would remain, inserts a no-training placeholder for the day.
 */
package au.com.ixmelix.android.megathlon.free.activity.template;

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

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;

import java.util.ArrayList;
import java.util.List;

public final class TemplateWeekDayDeleteActivity extends AbstractTemplateWeekDayActivity {

    private final String TAG = "TemplateWeekDayDeleteActivity";

    /**
     * One model per activity of the day, including text-only entries that can never be ticked; its
     * size is the starting count in onPositiveAction.
     */
    private List<BaseModel> models = new ArrayList<BaseModel>();
    private final String DELETE = "delete";
    private LinearLayout dayContentsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String unit = TrainingProgramUtils.getUnitOfMeasurement(this);

        Bundle b = getIntent().getExtras();
        Integer weekTemplateId = b.getInt("weekTemplateId");
        Integer weekDayId = b.getInt("weekDayId");

        // The day header is taken from the weekday enum looked up by the id from the intent.
        WeekDayEnum weekDayEnum = WeekDayEnum.getById(weekDayId);
        TextViewUtils.setText(this, R.id.day_header, weekDayEnum.getDescription());

        actionBar.setPositiveActionCaption(R.string.delete_training_activities);
        dayContentsLayout = (LinearLayout) findViewById(R.id.day_contents);

        List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId,
                weekDayId);
        for (ActivityTemplate a : activities) {
            BaseModel model = new BaseModel();
            model.setId(a.getId());
            // The listener rescans all models on any change and enables the delete action only if
            // at least one has DELETE set.
            model.addChangeListener(new ModelChangeListener() {

                @Override
                public void onChange(ModelChangeEvent event) {
                    boolean anySelection = false;
                    for (BaseModel model : models) {
                        Boolean delete = model.get(DELETE, false);
                        if (delete) {
                            anySelection = true;
                        }
                    }
                    actionBar.setPositiveActionEnabled(anySelection);
                }
            });
            models.add(model);

            // No-training and triathlon-day entries get no checkbox. Their model was still added
            // above, so they count toward activitiesLeftInDay but cannot be deleted from this
            // screen.
            if (ActivityType.isNoTraining(a.getType()) || ActivityType.isTriathlonDay(a.getType())) {
                TextView textView = new TextView(this);
                if (ActivityType.isNoTraining(a.getType())) {
                    textView.setText(Html.fromHtml(getString(R.string.no_training_day)));
                } else {
                    textView.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dayContentsLayout.addView(textView);
                // The action is switched off when such an entry is shown; a later checkbox click
                // on another row recomputes it through the model listeners.
                actionBar.setPositiveActionEnabled(false);
            } else {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setOnClickListener(new CheckBoxBindingListener(model, DELETE));

                ImageView activityTypeImage = new ImageView(this);
                activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, a.getType()));

                TextView activityDescriptionText = new TextView(this);
                activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                activityDescriptionText.setPadding(3, 0, 0, 0);
                String descriptionString = a.getDescription(unit);
                // A blank description becomes an empty string here, so the row shows only the
                // checkbox and type icon.
                if (StringUtils.isBlank(descriptionString)) {
                    descriptionString = "";
                }
                // Only text before the first "<br>" is shown; a "<br>" at index 0 fails the > 0
                // test and the whole string is kept.
                int indexOfLineBreak = descriptionString.indexOf("<br>");
                if (indexOfLineBreak > 0) {
                    descriptionString = descriptionString.substring(0, indexOfLineBreak);
                }

                activityDescriptionText.setText(Html.fromHtml(descriptionString));

                LinearLayout checkLayout = new LinearLayout(this);
                checkLayout.setOrientation(LinearLayout.HORIZONTAL);
                checkLayout.setGravity(Gravity.CENTER_VERTICAL);
                checkLayout.addView(checkBox);
                checkLayout.addView(activityTypeImage);
                checkLayout.addView(activityDescriptionText);
                dayContentsLayout.addView(checkLayout);
            }
        }

    }

    @Override
    public void onPositiveAction(View view) {
        Bundle b = getIntent().getExtras();
        int weekTemplateId = b.getInt("weekTemplateId");
        int weekDayId = b.getInt("weekDayId");

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        db.beginTransaction();
        try {
            // Counts down from the number of models: with 3 activities and 2 ticked, 1 is left and
            // no placeholder is added; with all 3 ticked the count reaches 0. A day containing a
            // text-only entry never reaches 0, while a day with no activities at all starts at 0
            // and still gets a placeholder.
            int activitiesLeftInDay = models.size();
            for (BaseModel model : models) {
                Integer id = (Integer) model.getId();
                Boolean delete = model.get(DELETE, false);
                if (delete) {
                    // Deletes happen inside the transaction; an exception before
                    // setTransactionSuccessful rolls them back in the finally block.
                    trainingProgramTemplateDao.deleteActivityTemplate(id, db);
                    activitiesLeftInDay--;
                }
            }
            // An emptied day gets a "no training" placeholder activity
            if (activitiesLeftInDay == 0) {
                ActivityTemplate a = new ActivityTemplate();
                // The placeholder carries no description in either unit.
                a.setType(ActivityType.NO_TRAINING.getType());
                a.setDescriptionMetric("");
                a.setDescriptionImperial("");
                a.setWeekTemplateId(weekTemplateId);
                a.setWeekDayId(weekDayId);
                trainingProgramTemplateDao.insertActivityTemplate(a, db);
            }

            db.setTransactionSuccessful();
            Toast.makeText(this, R.string.training_session_activity_deleted, Toast.LENGTH_SHORT).show();
        } finally {
            db.endTransaction();
            db.close();
            Log.i(TAG, "Add activity committed successfully.");
        }

        // Closes the screen after the transaction has ended and the database is closed.
        finish();
    }

    @Override
    protected void contentView() {
        setContentView(R.layout.week_day_delete_activity_screen);
    }

}
