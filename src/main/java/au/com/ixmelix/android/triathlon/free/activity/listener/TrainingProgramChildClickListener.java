/*
 * Opens TrainingProgramDetailActivity for a tapped child row, passing the number from the row's
 * row_id text view as the "id" Integer extra.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;

public class TrainingProgramChildClickListener implements ExpandableListView.OnChildClickListener {

    private Context context;
    
    public TrainingProgramChildClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
       
        Intent intent = new Intent();
        intent.setClass(context, TrainingProgramDetailActivity.class);
        // Integer.valueOf throws NumberFormatException if the row text is not a decimal integer.
        Integer rowId = Integer.valueOf(((TextView)view.findViewById(R.id.row_id)).getText().toString());
        intent.putExtra("id",  rowId);
        context.startActivity(intent);

        // Returning true marks the child click as handled.
        return true;
    }

}
