/*
 * Handles clicks on a view that stands for a single date in a weight tracker, using the date, the
 * callback and an optional body metric given at construction. A short click passes the date and
 * the current bodyMetric field straight to the callback for adding or editing. A long press looks
 * up the stored weight for the date, replaces the field with the result, and shows a dialog with
 * either Add, or Edit and Delete. The inner dialog listener maps the tapped label back to the
 * matching callback call. Because the long press overwrites the field, later short clicks use the
 * record found by the most recent long press.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.WeightChangeCallback;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

import java.util.Date;

public class WeightTrackerClickListener implements View.OnLongClickListener, View.OnClickListener {

    private Context context;
    private Date eventDate;
    private BodyMetric bodyMetric;
    private BodyMetricDao bodyMetricDao;
    private WeightChangeCallback callback;

    public WeightTrackerClickListener(Context context, Date eventDate, WeightChangeCallback callback) {
        this.context = context;
        this.eventDate = eventDate;
        // Each listener builds its own DAO over a new DatabaseManager from the given context.
        this.bodyMetricDao = new BodyMetricDao(new DatabaseManager(context));
        this.callback = callback;
    }

    public WeightTrackerClickListener(Context context, Date eventDate, BodyMetric bodyMetric, WeightChangeCallback callback) {
        this(context, eventDate, callback);
        // This metric is what a short click sends until a long press replaces it.
        this.bodyMetric = bodyMetric;
    }

    @Override
    public boolean onLongClick(View v) {
        String[] options;

        BodyMetric bodyMetricRetrieve = bodyMetricDao.findWeightByDate(eventDate);
        // The chosen option then acts on that stored record.
        bodyMetric = bodyMetricRetrieve;
        // Delete is offered only when a record was found, so the delete branch below never calls
        // getId on a null metric.
        if (bodyMetricRetrieve == null) {
            options = new String[]{
                    context.getString(R.string.add_body_weight),
            };
        } else {
            options = new String[]{
                    context.getString(R.string.edit_body_weight),
                    context.getString(R.string.delete_body_weight)
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(getTitle());
        // The same options array backs the dialog rows, so the index the dialog reports can be
        // mapped back to its label.
        builder.setItems(options, new ClickListener(options));
        builder.show();
        // Returning true consumes the long press, so no short click fires after it.
        return true;
    }

    private String getTitle() {
        return context.getString(R.string.weight_tracker);
    }

    private class ClickListener implements DialogInterface.OnClickListener {

        private String[] options;

        public ClickListener(String[] options) {
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
            String option = options[item];
            // The choice is found by comparing localized label text, so the three labels must
            // differ from one another.
            if (context.getString(R.string.add_body_weight).equals(option)) {
                // Add and Edit both hand over to the same callback with the metric found at the
                // long press; the callback decides between insert and update.
                callback.addEditBodyWeight(eventDate, bodyMetric);
            } else if (context.getString(R.string.edit_body_weight).equals(option)) {
                callback.addEditBodyWeight(eventDate, bodyMetric);
            } else if (context.getString(R.string.delete_body_weight).equals(option)) {
                callback.deleteBodyWeight(bodyMetric.getId());
            }
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The metric may be null if none was given and no long press has happened, or it may be
        // the record found at the last long press.
        callback.addEditBodyWeight(eventDate, bodyMetric);
    }

}
