/*
 * Keeps a home-screen widget showing today's planned activities. Both the custom broadcast path
 * and the standard update path end in onUpdateWithData. That method reads the distance unit from
 * preferences and takes the first active training program the DAO returns for today. It loads the
 * current week of that program and keeps only the activities whose computed date, formatted,
 * equals today's formatted date. It then builds the same layout for every widget id and sets the
 * click target. With no program, or no activity for today, the widget shows the no-plan message
 * and clicking it opens the template screen.
 */
package au.com.ixmelix.android.megathlon.free.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class TodayActivitiesWidgetProvider extends AppWidgetProvider {

    /**
     * These are intent extra keys. Any intent that carries the id key is handled by this class
     * itself, not by the standard widget dispatch.
     */
    public static final String WIDGET_DATA_KEY = "TodayActivitiesWidgetProviderData";
    public static final String WIDGET_ID_KEY = "TodayActivitiesWidgetProviderIds";
    private final String TAG = "TodayActWidgetProvider";
    /**
     * A scratch calendar that is reset to the week start before each activity's day offset is
     * added.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Weekday, two-digit day and short month. Dates are matched by comparing strings in this
     * format, so the time of day plays no part.
     */
    private final String DATE_FORMAT = "EEE dd MMM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the id extra, the base class dispatches the broadcast as usual, which is how the
        // standard update and lifecycle callbacks below are reached.
        if (intent.hasExtra(WIDGET_ID_KEY)) {
            int[] appWidgetIds = intent.getExtras().getIntArray(WIDGET_ID_KEY);
            if (intent.hasExtra(WIDGET_DATA_KEY)) {
                Parcelable data = intent.getExtras().getParcelable(
                        WIDGET_DATA_KEY);
                this.onUpdateWithData(context,
                        AppWidgetManager.getInstance(context), appWidgetIds,
                        data);
            } else {
                // When no data extra is present, onUpdate runs, and it calls onUpdateWithData with
                // null data.
                this.onUpdate(context, AppWidgetManager.getInstance(context),
                        appWidgetIds);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    public void onUpdateWithData(Context context,
            AppWidgetManager appWidgetManager, int[] appWidgetIds, Object data) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.d(TAG, "onUpdateWithData");

        // The unit falls back to kilometres when no preference is stored, and it is passed on to
        // each activity's description.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "SHARED_PREFERENCES",
                Context.MODE_PRIVATE);
        String unit = sharedPreferences
                .getString("MEASUREMENT_UNIT",
                        MeasurementUnitEnum.KMS.name());

        Date today = DateUtils.today();
        // This single formatted value is both the date header text and the key for choosing
        // today's activities.
        CharSequence todayFormatted = DateFormat.format(DATE_FORMAT, today);
        TrainingProgramDao dao = new TrainingProgramDao(new DatabaseManager(
                context));
        List<TrainingProgram> trainingProgramsInProgress = dao
                .findTrainingProgramsContainingDate(today,
                        TrainingProgramDao.StatusFilter.ACTIVE);
        Log.d(TAG, String.format("Number of programs found [%s]",
                trainingProgramsInProgress.size()));

        // Only the first program in the DAO's result is shown, and any other active programs are
        // left out.
        TrainingProgram trainingProgram = !trainingProgramsInProgress
                .isEmpty() ? trainingProgramsInProgress.get(0) : null;
        Week week = null;
        List<Activity> activitiesToDisplay = new ArrayList<Activity>();

        if (trainingProgram != null) {
            Log.d(TAG,String.format("Training program to display in widget [id=%s]", trainingProgram.getId()));
            week = dao.findWeekByTrainingProgramIdAndDateReference(trainingProgram.getId(), today);
            List<Activity> activities = dao.findActivitiesByWeekId(week.getId());

            for (Activity activity : activities) {
                // Weekday ids count from 1. Id 1 lands on the week start, and id 3 lands two days
                // later. An activity is kept only when that day, formatted, matches today.
                calendar.setTime(week.getStart());
                calendar.add(Calendar.DAY_OF_MONTH,activity.getWeekDayId() - 1);
                CharSequence dateFormatted = DateFormat.format(DATE_FORMAT,calendar.getTime());
                if (todayFormatted.equals(dateFormatted)){
                    activitiesToDisplay.add(activity);
                }
            }
        } else {
            Log.d(TAG, "No training program found to display in widget.");
        }

        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        for (int appWidgetCounter = 0; appWidgetCounter < appWidgetIds.length; appWidgetCounter++) {
            int appWidgetId = appWidgetIds[appWidgetCounter];

            // Get the layout for the App Widget and attach an on-click listener
            // to it
            RemoteViews widgetRemoteViews = new RemoteViews(
                    context.getPackageName(), R.layout.widget_today_activities);
            // This runs before the layout is built, so the click target depends only on whether a
            // program was found, not on whether it has activities today.
            addOnClickIntent(context, widgetRemoteViews, trainingProgram);
            buildLayout(context, widgetRemoteViews, trainingProgram, week,
                    activitiesToDisplay, todayFormatted, unit);
            // Tell the AppWidgetManager to perform an update on the current app
            // widget
            appWidgetManager.updateAppWidget(appWidgetId, widgetRemoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        // This is the standard periodic or manual update path, and it carries no data.
        this.onUpdateWithData(context, appWidgetManager, appWidgetIds, null);
    }

    private void addOnClickIntent(Context context,
            RemoteViews widgetRemoteViews, TrainingProgram trainingProgram) {
        // Create an intent to launch Training Program detail if one is found or
        // the TrainingProgramTemplateActivity if no training program is found.
        Intent intent;
        // The detail screen receives the program id under the "id" extra. Without a program, the
        // template activity class is looked up by name.
        if (trainingProgram != null) {
            intent = new Intent(context, TrainingProgramDetailActivity.class);
            intent.putExtra("id", trainingProgram.getId());
        } else {
            intent = new Intent(
                    context,
                    ResourcesUtils
                            .getClazz(
                                    "TrainingProgramTemplateActivity", context));
        }

        // Create a PendingIntent to launch the intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Attach the on-click listener to the layout
        widgetRemoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
    }

    // Builds the widget layout with a given training program data to display.
    private void buildLayout(Context context, RemoteViews widgetRemoteViews,
            TrainingProgram trainingProgram, Week week,
            List<Activity> activitiesToDisplay, CharSequence todayFormatted,
            String unit) {

        // Initialise layout elements.
        widgetRemoteViews.setTextViewText(R.id.full_date, todayFormatted);
        // The titles and rows are cleared first so that nothing from an earlier update stays on
        // the widget.
        widgetRemoteViews.setTextViewText(R.id.plan_week, "");
        widgetRemoteViews.setTextViewText(R.id.plan_name, "");
        widgetRemoteViews.removeAllViews(R.id.activities_layout);

        // A program with no activity dated today also takes the else branch, so it shows the
        // no-plan message.
        if (trainingProgram != null && !activitiesToDisplay.isEmpty()) {
            widgetRemoteViews.setTextViewText(R.id.plan_name,
                    trainingProgram.getName());
            // The week name is resolved as a string resource key. Week 3 with a name reads "Week 3
            // - name", and with a blank name it reads "Week 3".
            String weekName = StringResources.getString(context,
                    week.getName());
            if (StringUtils.isNotBlank(weekName)) {
                weekName = String.format("%s %s - %s",
                        context.getString(R.string.week), week.getNumber(),
                        weekName);
            } else {
                weekName = String.format("%s %s",
                        context.getString(R.string.week), week.getNumber());
            }
            widgetRemoteViews.setTextViewText(R.id.plan_week, weekName);

            // Add activity rows.
            for (Activity activity : activitiesToDisplay) {
                // Each activity gets its own row, built from the row layout and then appended to
                // the activities container.
                RemoteViews widgetRowRemoteViews = new RemoteViews(
                        context.getPackageName(),
                        R.layout.widget_today_activities_row);
                // No Training day.
                if (ActivityType.isNoTraining(activity.getType())) {
                    // Rest days and triathlon days set only a description. The check and type
                    // images are set only for ordinary activities.
                    widgetRowRemoteViews.setTextViewText(
                            R.id.activity_description,
                            Html.fromHtml(
                                    context.getString(R.string.no_training_day))
                                    .toString());
                } else if (ActivityType.isTriathlonDay(activity.getType())) {
                    widgetRowRemoteViews.setTextViewText(
                            R.id.activity_description,
                            HtmlUtils.bold(
                                    context.getString(R.string.triathlon_day))
                                    .toString());
                } else {
                    // Activity checked.
                    if (activity.getCompleted()) {
                        // The completion state picks the checked or unchecked image for the row.
                        widgetRowRemoteViews.setImageViewResource(
                                R.id.activity_checked_image, R.drawable.checked);
                    } else {
                        widgetRowRemoteViews.setImageViewResource(
                                R.id.activity_checked_image,
                                R.drawable.unchecked);
                    }

                    // Activity icon.
                    widgetRowRemoteViews.setImageViewResource(
                            R.id.activity_type_image,
                            ActivityUtils.getImageResource(context,
                                    activity.getType()));

                    // Activity description
                    widgetRowRemoteViews.setTextViewText(
                            R.id.activity_description,
                            ActivityUtils
                                    .getActivityDescription(unit, activity));
                }

                // Add row to layout.
                widgetRemoteViews.addView(R.id.activities_layout,
                        widgetRowRemoteViews);
            }

        } else { // No Training program found.
            widgetRemoteViews.setTextViewText(R.id.plan_name,
                    context.getString(R.string.no_plan_found));
        }
    }

    /**
     * These lifecycle callbacks only log after the base implementation runs.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(TAG, "onDeleted");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(TAG, "onDisabled");
    }

}
