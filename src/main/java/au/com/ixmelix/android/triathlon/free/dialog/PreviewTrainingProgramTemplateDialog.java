/*
 * Shows a read-only, week-by-week preview of a training program template. show(String) turns a sku
 * into a product, the product's reference id into a template, and then fills the layout for one
 * week. fillData empties every weekday container and then walks that week's activities. It builds
 * each day's table the first time the day appears, and adds a row for each activity. The template
 * id kept by show is the only state that fillData reads from the caller; the measurement unit
 * comes from shared preferences.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.WeekDayEnum;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;

import java.util.List;

public class PreviewTrainingProgramTemplateDialog extends Dialog {

    private TrainingProgramTemplateDao trainingProgramTemplateDao;

    private TextView navigationWeekTextView;

    private SharedPreferences sharedPreferences;

    /**
     * Holds the id of the template being previewed; it stays null until show(String) sets it, and
     * fillData uses it to look up weeks.
     */
    private Integer trainingProgramTemplateId;

    private MegathlonLocalInAppBillingService localInAppBillingService;

    public PreviewTrainingProgramTemplateDialog(Context context) {
        super(context);

        setContentView(R.layout.shop_preview_training_program_template_dialog);

        // Only read later for the MEASUREMENT_UNIT key, which chooses how activity descriptions
        // show distances.
        sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
        navigationWeekTextView = (TextView)findViewById(R.id.navigation_week_name);
        // The DAO and the billing service each get their own DatabaseManager built from the same
        // context.
        trainingProgramTemplateDao = new TrainingProgramTemplateDao(new DatabaseManager(context));
        localInAppBillingService = new MegathlonLocalInAppBillingService(new DatabaseManager(context));

        TextViewUtils.addDismissListener((TextView)findViewById(R.id.close_button), this);
    }

    /**
     * Looks up in a chain, sku to product, product reference id to template, and then titles the
     * dialog with the template's resolved name.
     */
    public void show(String sku) {
        MegathlonProduct product = localInAppBillingService.findProductBySku(sku);
        TrainingProgramTemplate trainingProgramTemplate = trainingProgramTemplateDao.findById(product.getReferenceId());

        setTitle(StringResources.getOrFail(trainingProgramTemplate.getName()));
        trainingProgramTemplateId = trainingProgramTemplate.getId();
        // Always opens on week 1; fillData needs trainingProgramTemplateId set first.
        fillData(1);

        show();
    }

    private void fillData(Integer week) {
        int blackColor = getContext().getResources().getColor(R.color.black);
        // Finds the week by template id and week number, and then loads that week's activities by
        // the week's own id.
        WeekTemplate weekTemplate = trainingProgramTemplateDao.findWeekByTrainingProgramTemplateIdAndWeekNumber(trainingProgramTemplateId, week);
        Integer weekTemplateId = weekTemplate.getId();
        String weekName = StringResources.getString(getContext(), weekTemplate.getName());
        // Heading text is the localised word for week, the number and the resolved week name, for
        // example week 3 gives "Week 3 - " followed by the name.
        navigationWeekTextView.setText(String.format("%s %s - %s", getContext().getString(R.string.week), week, weekName));

        // The weekday containers belong to the layout and keep their children between fills, so
        // they must be emptied first; the lazy table creation below also relies on each container
        // starting empty.
        removeAllChildrenFromWeekContainers();
        List<ActivityTemplate> activities = trainingProgramTemplateDao.findActivitiesByWeekTemplateId(weekTemplateId);
        for (ActivityTemplate activity : activities) {
            LinearLayout weekDayContainer = (LinearLayout)findViewById(WeekDayEnum.getById(activity.getWeekDayId()).getResourceId());
            // getChildAt(0) is null while the container is empty, so the first activity for a day
            // builds the table and later activities on that day reuse it.
            TableLayout weekDayActivityTable = (TableLayout)weekDayContainer.getChildAt(0);

            if(null == weekDayActivityTable) {
                weekDayActivityTable = new TableLayout(getContext());
                // Column 0 holds the activity icon and column 1 holds the description, which
                // stretches to fill the width.
                weekDayActivityTable.setColumnStretchable(1, true);
                weekDayContainer.addView(weekDayActivityTable);

                TableRow weekDayTableRow = new TableRow(getContext());
                weekDayTableRow.setGravity(Gravity.CENTER_VERTICAL);
                TextView dayOfWeekText = new TextView(getContext());
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                // The day name spans both columns so it sits above the icon and description.
                layoutParams.span = 2;
                dayOfWeekText.setLayoutParams(layoutParams);
                dayOfWeekText.setText(getContext().getString(WeekDayEnum.getById(activity.getWeekDayId()).getDescription()));
                dayOfWeekText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                dayOfWeekText.setTextColor(blackColor);
                weekDayTableRow.addView(dayOfWeekText);
                weekDayActivityTable.addView(weekDayTableRow);

                // Separator
                View separator = new View(getContext());
                // A full-width line one pixel high sits between the day heading and its activity
                // rows.
                separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                separator.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.grey));
                weekDayActivityTable.addView(separator);
            }
            // Each activity gets one row, appended after any rows already in that day's table.
            TableRow tableRow = new TableRow(getContext());
            weekDayActivityTable.addView(tableRow);
            tableRow.setGravity(Gravity.CENTER_VERTICAL);

            // There are three cases: a no-training day shows the localised notice, a triathlon day
            // shows bold text, and any other type shows an icon plus its description.
            if(ActivityType.isNoTraining(activity.getType())) {
                TextView textView = new TextView(getContext());
                textView.setText(Html.fromHtml(getContext().getString(R.string.no_training_day)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTextColor(blackColor);
                tableRow.addView(textView);
            } else if (ActivityType.isTriathlonDay(activity.getType())) {
                TextView textView = new TextView(getContext());
                textView.setText(HtmlUtils.bold(getContext().getString(R.string.triathlon_day)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTextColor(blackColor);
                tableRow.addView(textView);
            } else {

                // Activity type, durations and things.
                ImageView activityTypeImage = new ImageView(getContext());
                activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(getContext(), activity.getType()));
                tableRow.addView(activityTypeImage);

                TextView line1Text = new TextView(getContext());
                // When no unit has been saved, the value falls back to KMS.
                String measurementUnit = sharedPreferences.getString("MEASUREMENT_UNIT", MeasurementUnitEnum.KMS.name());
                String description = activity.getDescription(measurementUnit);
                // A blank description is replaced by fixed fallback text, so the indexOf below
                // never runs on an empty value.
                description = StringUtils.isBlank(description) ? "No description found" : description;

                line1Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                line1Text.setTextColor(blackColor);
                line1Text.setPadding(3, 0, 0, 0);
                TableRow.LayoutParams lp = new TableRow.LayoutParams();
                // With weight 1 the description takes whatever width the icon leaves.
                lp.weight = 1;
                line1Text.setLayoutParams(lp);
                tableRow.addView(line1Text);

                // Check if a new line is needed.
                int lineBreakIndex = description.indexOf("<br>");
                if(lineBreakIndex > 0) {
                    line1Text.setText(Html.fromHtml(description.substring(0, lineBreakIndex)));

                    LinearLayout layout2 = new LinearLayout(getContext());
                    TextView line2Text = new TextView(getContext());
                    line2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    line2Text.setTextColor(blackColor);
                    line2Text.setText(Html.fromHtml(description.substring(lineBreakIndex + 4)));
                    layout2.addView(line2Text);

                    // The second line goes in its own row below, and its layout spans both
                    // columns.
                    TableRow additionalTableRow = new TableRow(getContext());
                    weekDayActivityTable.addView(additionalTableRow);
                    additionalTableRow.setGravity(Gravity.CENTER_VERTICAL);
                    additionalTableRow.addView(layout2);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
                    layoutParams.span = 2;
                    layout2.setLayoutParams(layoutParams);
                } else {
                    line1Text.setText(Html.fromHtml(description));
                }
            }
        }
    }

    /**
     * Empties the container of every WeekDayEnum value, which drops the tables built by an earlier
     * fill.
     */
    private void removeAllChildrenFromWeekContainers() {
        for (WeekDayEnum weekDay : WeekDayEnum.values()) {
            LinearLayout container = (LinearLayout)findViewById(weekDay.getResourceId());
            container.removeAllViews();
        }
    }
}
