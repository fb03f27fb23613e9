/*
 * Shows one training program template a week at a time. onResume reads the template id from the
 * launching intent and loads the template's name and week count, and fillData rebuilds the weekday
 * containers from that week's activities. The fields weekSelected and numberOfWeeks hold the
 * navigation state that the arrow buttons, swipes and fillData share. When a dialog is prepared
 * with requestProcessed set to false, a background thread starts and later reports back through
 * activityHandler, which closes the spinner and opens the plan screen.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.span.KeywordClickableSpanService;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.Constants;
import au.com.ixmelix.android.triathlon.free.activity.listener.TrainingProgramTemplateDetailClickListener;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.activity.thread.TrainingProgramActivityProgressThread;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.CreateTrainingProgramDialog;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.dialog.UpdateWeekNameDialog;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;
import au.com.ixmelix.android.view.GestureEnabledActivity;

import java.util.List;

public class TrainingProgramTemplateDetailActivity extends GestureEnabledActivity {
    private final String TAG = TrainingProgramTemplateDetailActivity.class.getSimpleName();

    /**
     * Stays null until onResume loads a template. It is compared with the intent id to decide
     * whether to reload, and with the id ranges that decide what the user may edit.
     */
    private Integer trainingProgramTemplateId;
    /**
     * One-based week number, kept between 1 and numberOfWeeks by the two navigation methods.
     */
    private Integer weekSelected = 1;
    /**
     * Comes from the template duration and is the upper bound for forward navigation.
     */
    private Integer numberOfWeeks = 1;

    private TextView trainingProgramNameTextView;
    private TextView navigationWeekTextView;

    private ImageButton navigationWeekTextEditButton;
    private ImageButton navigationForwardButton;
    private ImageButton navigationBackButton;

    private TrainingProgramTemplateDao trainingProgramTemplateDao;
    private KeywordClickableSpanService keywordClickableSpanService;
    private SharedPreferences sharedPreferences;

    private TrainingProgramActivityProgressThread progressThread;
    /**
     * Created in onCreateDialog and kept here so onPrepareDialog can set its message.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_program_template_detail);

        // Private preferences file, read in fillData for the measurement unit.
        sharedPreferences = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);

        navigationWeekTextView = (TextView) findViewById(R.id.navigation_week_name);
        navigationForwardButton = (ImageButton) findViewById(R.id.navigation_forward_button);
        navigationWeekTextEditButton = (ImageButton) findViewById(R.id.navigation_week_name_edit_icon);
        navigationBackButton = (ImageButton) findViewById(R.id.navigation_back_button);

        trainingProgramNameTextView = (TextView) findViewById(R.id.training_program_template_name);

        trainingProgramTemplateDao = new TrainingProgramTemplateDao(new DatabaseManager(this));
        keywordClickableSpanService = new KeywordClickableSpanService();
    }

    @Override
    protected void onSwipe(int swipeDirection) {
        // A left swipe moves forward a week and a right swipe moves back. Null stands in for the
        // view because neither handler reads it.
        switch (swipeDirection) {
            case SWIPE_LEFT:
                onNavigationClickForward(null);
                break;
            case SWIPE_RIGHT:
                onNavigationClickBack(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // set trainingProgramTemplateId
        Bundle bundle = getIntent().getExtras();

        // getInt returns 0 when the key is missing, so 0 is treated as no id. In that case only
        // fillData reruns, for whatever template is already loaded.
        if ((bundle != null) && (bundle.getInt("id") != 0)) {
            Integer id = bundle.getInt("id");

            // The template is reloaded only when the id changes, so coming back from a dialog or
            // another screen keeps the current week and avoids a second lookup.
            if (!id.equals(trainingProgramTemplateId)) {
                trainingProgramTemplateId = id;

                TrainingProgramTemplate trainingProgramTemplate = trainingProgramTemplateDao.findById(trainingProgramTemplateId);

                // If the template cannot be loaded, open the template list and return before
                // fillData runs with an id that has no data. The id is forgotten, so coming back
                // here does the same again.
                if ((trainingProgramTemplate == null) || (trainingProgramTemplate.getId() == null)) {
                    trainingProgramTemplateId = null;
                    startActivity(new Intent(TrainingProgramTemplateDetailActivity.this, ResourcesUtils
                            .getClazz("TrainingProgramTemplateActivity", this)));
                    return;
                }

                numberOfWeeks = trainingProgramTemplate.getDuration();

                // The stored name goes through StringResources, the same way week names do in
                // fillData.
                String trainingProgramTemplateName = StringResources.getString(this, trainingProgramTemplate.getName());

                trainingProgramNameTextView.setText(trainingProgramTemplateName);

                if (weekSelected == null) {
                    weekSelected = 1;
                }

                setNavigationImageButtons();
            }
        }

        // Runs on every resume, so data changed while the user was away is read again from the DAO
        // and shown.
        fillData(weekSelected);
    }

    /**
     * Loads the week template for the current id and week number, writes the heading, and clears
     * every day container. It then builds a table for each day that has activities, with one or
     * two rows per activity.
     */
    private void fillData(Integer weekSelectedNumber) {
        WeekTemplate weekTemplate = trainingProgramTemplateDao.findWeekByTrainingProgramTemplateIdAndWeekNumber(
                trainingProgramTemplateId, weekSelectedNumber);
        Integer weekId = weekTemplate.getId();
        String weekName = StringResources.getString(this, weekTemplate.getName());

        if (StringUtils.isNotBlank(weekName)) {
            // For week 3 named "Taper" this gives "Week 3 - Taper", assuming R.string.week reads
            // "Week". A blank name gives just "Week 3".
            navigationWeekTextView.setText(String.format("%s %s - %s", getString(R.string.week), weekSelectedNumber, weekName));
        }
        else {
            navigationWeekTextView.setText(String.format("%s %s", getString(R.string.week), weekSelectedNumber));
        }

        // The edit icon for the week name is hidden for template ids below BLANK_TEMPLATE_ID.
        navigationWeekTextEditButton.setVisibility(trainingProgramTemplateId < Constants.BLANK_TEMPLATE_ID ?
                LinearLayout.GONE : LinearLayout.VISIBLE);

        // Clearing first is what makes getChildAt(0) below return null for the first activity of
        // each day. Without it, the previous week's rows would stay and the new ones would be
        // appended under them.
        removeAllChildrenFromWeekContainers();

        List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekTemplateId(weekId);

        for (ActivityTemplate activity : activities) {
            // The container is found through the resource id that WeekDayEnum maps to the
            // activity's weekday.
            LinearLayout weekDayContainer = (LinearLayout) findViewById(WeekDayEnum.getById(activity.getWeekDayId())
                    .getResourceId());

            // only allow change of day for user created templates (not default)
            if (trainingProgramTemplateId >= Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
                // The listener is set again for every activity of the same day. Each one carries
                // the same day, week and template ids, so the last one set behaves like the rest.
                weekDayContainer.setOnClickListener(new TrainingProgramTemplateDetailClickListener(this, activity
                        .getWeekDayId(), weekTemplate.getId(), trainingProgramTemplateId));
            }

            // get existing TableLayout
            TableLayout table = (TableLayout) weekDayContainer.getChildAt(0);

            // The first activity of a day builds the table with a day label row and a separator.
            // Later activities of the same day reuse that table.
            if (table == null) {
                table = new TableLayout(this);
                // Column 1 holds the description, after the icon in column 0. Stretching it lets
                // the text take the remaining width.
                table.setColumnStretchable(1, true);
                weekDayContainer.addView(table);

                /*
                 * day of week row (mon, tue, wed, etc.)
                 */
                TableRow daysOfWeekLabelRow = new TableRow(this);
                daysOfWeekLabelRow.setGravity(Gravity.CENTER_VERTICAL);

                TextView dayOfWeekLabel = new TextView(this);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                // A span of 2 lets the day label cover both the icon and text columns.
                layoutParams.span = 2;
                dayOfWeekLabel.setLayoutParams(layoutParams);

                dayOfWeekLabel.setText(getString(WeekDayEnum.getById(activity.getWeekDayId()).getDescription()));
                dayOfWeekLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                daysOfWeekLabelRow.addView(dayOfWeekLabel);
                table.addView(daysOfWeekLabelRow);

                /*
                 * separator line
                 */
                @SuppressWarnings("deprecation")
                View view = new View(this);
                // The separator is a full-width line one pixel high, drawn in grey.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                view.setBackgroundDrawable(getResources().getDrawable(R.color.grey));

                table.addView(view);
            }

            TableRow tableRow = new TableRow(this);
            table.addView(tableRow);
            tableRow.setGravity(Gravity.CENTER_VERTICAL);

            // Rest days and race days show one fixed text instead of an icon and description.
            if (ActivityType.isNoTraining(activity.getType())) {
                // rest day
                TextView text = new TextView(this);
                text.setText(Html.fromHtml(getString(R.string.no_training_day)));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                tableRow.addView(text);
            }
            else if (ActivityType.isTriathlonDay(activity.getType())) {
                // race day
                TextView text = new TextView(this);
                text.setText(HtmlUtils.bold(getString(R.string.triathlon_day)));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                tableRow.addView(text);
            }
            else {
                ImageView imageView = new ImageView(this);
                imageView.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
                tableRow.addView(imageView);

                TextView line1Text = new TextView(this);
                // When no unit has been saved, the KMS name is used. The activity formats its own
                // description with that unit.
                String measurementUnit = sharedPreferences.getString("MEASUREMENT_UNIT",
                        MeasurementUnitEnum.KMS.name());
                String activityDescription = activity.getDescription(measurementUnit);

                if (StringUtils.isBlank(activityDescription)) {
                    activityDescription = getString(R.string.no_description_found);
                }

                line1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                line1Text.setPadding(3, 0, 0, 0);
                TableRow.LayoutParams textViewLayout = new TableRow.LayoutParams();
                // Weight 1 lets the text fill the row beside the icon.
                textViewLayout.weight = 1;
                line1Text.setLayoutParams(textViewLayout);

                tableRow.addView(line1Text);

                // Only the first "<br>" splits the description into two rows. Any later ones stay
                // inside the second part.
                int lineBreakIndex = activityDescription.indexOf("<br>");

                /*
                 * check if description has line breaks
                 */
                if (lineBreakIndex > 0) {
                    // only apply keywords to default templates
                    if (trainingProgramTemplateId < Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
                        keywordClickableSpanService.apply(activityDescription.substring(0, lineBreakIndex), line1Text);
                    }
                    else {
                        line1Text.setText(Html.fromHtml(activityDescription.substring(0, lineBreakIndex)));
                    }

                    // The second line goes in its own row, wrapped in a LinearLayout that spans
                    // both columns so it is not squeezed into the icon column.
                    LinearLayout linearLayout = new LinearLayout(this);

                    TextView line2Text = new TextView(this);
                    line2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);

                    if (trainingProgramTemplateId < Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
                        keywordClickableSpanService.apply(activityDescription.substring(lineBreakIndex + 4), line2Text);
                    }
                    else {
                        line2Text.setText(Html.fromHtml(activityDescription.substring(lineBreakIndex + 4)));
                    }

                    linearLayout.addView(line2Text);

                    TableRow tableRow2 = new TableRow(this);
                    table.addView(tableRow2);
                    tableRow2.setGravity(Gravity.CENTER_VERTICAL);

                    tableRow2.addView(linearLayout);

                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                    layoutParams.span = 2;
                    linearLayout.setLayoutParams(layoutParams);
                }
                /*
                 * single line description
                 */
                else {
                    if (trainingProgramTemplateId < Constants.USER_CREATED_TEMPLATE_ID_RANGE_START) {
                        keywordClickableSpanService.apply(activityDescription, line1Text);
                    }
                    else {
                        line1Text.setText(Html.fromHtml(activityDescription));
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onClickInfo(View view) {
        // Shows the fixed help text for this screen.
        new InformationDialog(this, R.string.template_detail_info_title, R.string.template_detail_info).show();
    }

    @SuppressWarnings("unused")
    public void onClickBack(View view) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onNavigationClickBack(View view) {
        // decrease current week
        if (weekSelected > 1) {
            weekSelected = weekSelected - 1;
            fillData(weekSelected);
        }

        setNavigationImageButtons();
    }

    @SuppressWarnings("unused")
    public void onNavigationClickForward(View view) {
        // increase current week
        if (weekSelected < numberOfWeeks) {
            weekSelected = weekSelected + 1;
            fillData(weekSelected);
        }

        setNavigationImageButtons();
    }

    @SuppressWarnings("unused")
    public void onCreatePlanFromTemplate(View view) {
        // The dialog takes the template id as a long.
        new CreateTrainingProgramDialog(this, trainingProgramTemplateId.longValue()).show();
    }

    @SuppressWarnings("unused")
    public void onEditWeekName(View view) {
        // Reloads the current week, so the dialog gets the week as it is stored, including its id.
        WeekTemplate currentWeekTemplate = trainingProgramTemplateDao
                .findWeekByTrainingProgramTemplateIdAndWeekNumber(trainingProgramTemplateId, weekSelected);

        Log.d(TAG, "onEditWeekName - " + currentWeekTemplate.toString());

        UpdateWeekNameDialog updateWeekNameDialog = new UpdateWeekNameDialog(this, currentWeekTemplate);
        updateWeekNameDialog.show();
    }

    @SuppressLint("HandlerLeak")
    private final Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.what carries the dialog id that the progress thread was given in
            // onPrepareDialog. The spinner is dismissed before any next screen is started.
            dismissDialog(message.what);

            switch (message.what) {
                case Constants.CREATE_TRAINING_PLAN:
                    startActivity(new Intent(TrainingProgramTemplateDetailActivity.this,
                            TrainingProgramActivity.class));
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // A spinner is made for each dialog id. It cannot be cancelled, so the user cannot close
        // it while the thread runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // A missing flag counts as true, so the thread starts only when args explicitly carry
        // false.
        boolean requestProcessed = args.getBoolean("requestProcessed", true);

        if (!requestProcessed) {
            switch (id) {
                case Constants.CREATE_TRAINING_PLAN:
                    progressDialog.setMessage(getString(R.string.creating_plan_message));
                    break;
            }

            // The thread gets the handler, the dialog id and the args, and reports back through
            // activityHandler with that id as the message's what.
            progressThread = new TrainingProgramActivityProgressThread(activityHandler, id, args, this);
            progressThread.start();
        }
    }

    private void setNavigationImageButtons() {
        // Greyed arrows mark the ends of the range: forward at the last week, back at week one.
        navigationForwardButton.setImageDrawable(getResources().getDrawable(weekSelected == numberOfWeeks
                ? R.drawable.navigation_forward_arrow_unselectable : R.drawable.navigation_forward_arrow));

        navigationBackButton.setImageDrawable(getResources().getDrawable(weekSelected == 1
                ? R.drawable.navigation_back_arrow_unselectable : R.drawable.navigation_back_arrow));
    }

    private void removeAllChildrenFromWeekContainers() {
        // Empties the container of every weekday, including days that have no activities this
        // week.
        for (WeekDayEnum weekDay : WeekDayEnum.values()) {
            ((LinearLayout) findViewById(weekDay.getResourceId())).removeAllViews();
        }
    }
}
