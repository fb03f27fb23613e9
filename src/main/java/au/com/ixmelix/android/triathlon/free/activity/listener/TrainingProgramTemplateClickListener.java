/*
 * Opens a template screen when a child row of the expandable template list is tapped. It reads the
 * template id from the row's row_id text. For the blank-template id it starts
 * BlankTemplateActivity with no extras; for any other id it starts
 * TrainingProgramTemplateDetailActivity with the id as extra "id".
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateActivity;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramTemplateDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.blank.BlankTemplateActivity;
import au.com.ixmelix.android.triathlon.free.activity.Constants;

public class TrainingProgramTemplateClickListener implements ExpandableListView.OnChildClickListener {

    private static final String TAG = TrainingProgramTemplateClickListener.class.getSimpleName();

    private TrainingProgramTemplateActivity context;

    public TrainingProgramTemplateClickListener(final TrainingProgramTemplateActivity context) {
        this.context = context;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View view, final int groupPosition, final int childPosition, final long id) {
        View childView = view.findViewById(R.id.row_id);
        // The row_id view is cast to TextView and its text must parse as an integer; otherwise the
        // cast or Integer.valueOf throws.
        Integer rowId = Integer.valueOf(((TextView) childView).getText().toString());

        Intent intent = new Intent();
        // The blank template needs no id, so only the other branch puts an extra.
        if(rowId == Constants.BLANK_TEMPLATE_ID) {
            Log.d(TAG, String.format("Opening BlankTemplateActivity"));

            intent.setClass(context, BlankTemplateActivity.class);
        } else {
            Log.d(TAG, String.format("Opening TrainingProgramTemplateDetailActivity with template [id=%s]", rowId));

            intent.putExtra("id", rowId);
            intent.setClass(context, TrainingProgramTemplateDetailActivity.class);
        }
        context.startActivity(intent);

        // Returning false reports the child click as not handled.
        return false;
    }
}
