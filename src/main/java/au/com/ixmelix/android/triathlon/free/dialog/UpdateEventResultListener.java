/*
 * A click listener that opens an EventResultDialog to edit an event result and then shows the
 * total duration in a target TextView. It keeps the latest EventResult, and each new dialog starts
 * from it. Cancelling clears the dialog's setting-results flag, so the dismiss that follows leaves
 * the result unchanged. Any other dismissal copies the dialog's result back and refreshes the
 * summary. The sub-category can come from the constructor or from setSubCategory, and without one
 * a click only shows a validation message.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.totalizer.ActivityTotalizerService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.TotalRecord;

import java.util.Map;

public class UpdateEventResultListener implements OnClickListener {

    private static final String TAG = "UpdateEventResultListener";

    private Activity activity;

    private TextView resultTextView;

    private EventResultType type;

    private SubCategory subCategory;

    private final ActivityTotalizerService totalizerService;

    /**
     * Null until the constructor receives a result or a dialog hands one back on dismiss.
     */
    private EventResult eventResult;

    public UpdateEventResultListener(Activity activity, TextView targetTextView, EventResultType type, SubCategory subCategory,
        EventResult eventResult) {
        this.activity = activity;
        this.resultTextView = targetTextView;
        this.type = type;
        this.subCategory = subCategory;
        this.totalizerService = new ActivityTotalizerService(activity);
        // With a null result the text view keeps whatever it already shows.
        if (null != eventResult) {
            this.eventResult = eventResult;
            setSummaryText(eventResult);
        }
    }

    private void setSummaryText(EventResult eventResult) {
        // Totals all legs and reads only the "generalTotal" entry; its duration is in milliseconds
        // and is turned into an ActivityDuration for the summary.
        Map<?, ?> results = totalizerService.totalize(eventResult.getEventResultLegs());
        TotalRecord generalTotal = (TotalRecord) results.get("generalTotal");
        ActivityDuration duration = ActivityUtils.convertMillisToDuration(generalTotal.getDuration());
        // Only the duration goes into the summary; the other three inputs are passed as null.
        String summary = ActivityUtils.buildActivitySummary(duration, null, null, null, activity);
        resultTextView.setText(summary);
    }

    @Override
    public void onClick(View v) {
        if (null == subCategory) {
            ValidationUtils.displayMessage(activity, R.string.event_type_missing_title, R.string.event_type_missing_message);
        } else {
            // A new dialog is built on every click, seeded with the current result, which may be
            // null.
            final EventResultDialog eventResultDialog = new EventResultDialog(activity, type, subCategory, eventResult);

            eventResultDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelled dialogs must not update the result.
                    Log.d(TAG, "On cancel event.");
                    eventResultDialog.setSettingResults(false);
                }
            });

            eventResultDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "On dismiss event.");
                    // The flag decides whether this dismissal came from cancelling or from
                    // finishing the edit.
                    if (eventResultDialog.isSettingResults()) {
                        Log.d(TAG, "Setting results on dismiss");
                        // Set results into the field.
                        eventResult = eventResultDialog.getEventResult();
                        setSummaryText(eventResult);
                    } else {
                        Log.d(TAG, "Not setting results on dismiss");
                    }
                }
            });
            eventResultDialog.show();
        }
    }

    /**
     * Returns the most recent result, or null if none was given or confirmed.
     */
    public EventResult getEventResult() {
        return eventResult;
    }

    /**
     * Setting a sub-category here only takes effect on the next click.
     */
    public void setSubCategory(SubCategory subCategory) {
        this.subCategory = subCategory;
    }
}
