/*
 * Shows a dialog of actions for one tapped day in the weekly calendar and starts the chosen
 * screen, passing that day's date as the "EVENT_DATE" extra. onClick builds the label array from
 * the off-plan activity count and the body-metric flag. The inner ClickListener maps the chosen
 * label back to a target screen by comparing it against the same string resources. Dispatch
 * therefore relies on each label being a distinct string. The count, date and flag are fixed when
 * the listener is constructed, so a listener keeps the values it was created with.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.BodyMetricAddEditActivity;
import au.com.ixmelix.android.megathlon.free.activity.CalendarWeeklyActivity;
import au.com.ixmelix.android.megathlon.free.activity.OffPlanAddActivity;
import au.com.ixmelix.android.megathlon.free.activity.OffPlanDeleteActivity;
import au.com.ixmelix.android.megathlon.free.activity.OffPlanEditActivity;

import java.util.Date;

public class CalendarWeeklyClickListener implements View.OnClickListener {

    private CalendarWeeklyActivity context;
    private Date weekDayDate;
    private Integer numberOffPlanActivities;
    private boolean addMetricEnabled;

    /**
     * The activity serves as the dialog context, the string source and the launcher for the
     * follow-up screens.
     */
    public CalendarWeeklyClickListener(CalendarWeeklyActivity context, Date weekDayDate, Integer numberOffPlanActivities,
                                       boolean addMetricEnabled) {
        this.context = context;
        this.weekDayDate = weekDayDate;
        this.numberOffPlanActivities = numberOffPlanActivities;
        this.addMetricEnabled = addMetricEnabled;
    }


    @Override
    public void onClick(View v) {
        String[] options;
        // With at least one off-plan activity, the dialog offers add, edit and delete, plus body
        // metric when enabled, giving 3 or 4 items. Otherwise it offers only add and the optional
        // metric item, giving 1 or 2. A null count throws NullPointerException when unboxed here.
        if (numberOffPlanActivities > 0) { // Offplan events edit/delete
            // For example, a count of 2 with metrics enabled gives size 4, and index 3 holds the
            // body-metric label.
            int size = addMetricEnabled ? 4 : 3;
            options = new String[size];
            options[0] = context.getString(R.string.add_training_session_no_plan);
            options[1] = context.getString(R.string.edit_training_session_no_plan);
            options[2] = context.getString(R.string.delete_training_session_no_plan);
            if (addMetricEnabled) {
                options[3] = context.getString(R.string.add_body_metric);
            }
        } else {  // Add off plan event only
            int size = addMetricEnabled ? 2 : 1;
            options = new String[size];
            options[0] = context.getString(R.string.add_training_session_no_plan);
            if (addMetricEnabled) {
                options[1] = context.getString(R.string.add_body_metric);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());

        // The pattern gives an abbreviated weekday, a two-digit day, an abbreviated month and a
        // four-digit year.
        builder.setTitle(DateFormat.format("EEE dd MMM yyyy", weekDayDate));
        // The same array is passed to ClickListener, so the tapped index always points at the
        // label that was shown.
        builder.setItems(options, new ClickListener(options));
        builder.show();
    }

    /**
     * Resolves a tapped item to a screen by label text rather than by position, because positions
     * shift between the 1- and 4-item layouts.
     */
    private class ClickListener implements DialogInterface.OnClickListener {
        private String[] options;
        public ClickListener(String[] options) {
            this.options = options;
        }
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Each label is checked in a separate if with no else, so every matching branch runs.
            String option = options[item];
            if (context.getString(R.string.add_training_session_no_plan).equals(option)) {
                startActivity(OffPlanAddActivity.class);
            }
            if (context.getString(R.string.edit_training_session_no_plan).equals(option)) {
                startActivity(OffPlanEditActivity.class);
            }
            if (context.getString(R.string.delete_training_session_no_plan).equals(option)) {
                startActivity(OffPlanDeleteActivity.class);
            }
            if (context.getString(R.string.add_body_metric).equals(option)) {
                Intent intent = new Intent(context, BodyMetricAddEditActivity.class);
                intent.putExtra("EVENT_DATE", weekDayDate);
                // Inside this inner class getClass() is ClickListener, so this log tag differs
                // from the one used by startActivity.
                Log.d(getClass().getSimpleName(), String.format("Opening %s[weekDayDate=%s]", BodyMetricAddEditActivity.class.getSimpleName(), weekDayDate));
                context.startActivity(intent);
            }
            // The dialog is closed after any launch, and also when the label matches no branch.
            dialog.dismiss();
        }

    }

    /**
     * Shared launcher for the off-plan screens. It attaches the Date as a Serializable extra under
     * "EVENT_DATE", so each target reads the same key.
     */
    private void startActivity(Class<?> klass) {
        Intent intent = new Intent(context, klass);
        intent.putExtra("EVENT_DATE", weekDayDate);
        Log.d(getClass().getSimpleName(), String.format("Opening %s[weekDayDate=%s]", klass.getSimpleName(), weekDayDate));
        context.startActivity(intent);
    }
}
