/*
 * Opens PlanExporterOptionsActivity for the plan whose list row was tapped, passing the plan id
 * read from the row's row_id text view as the "id" extra.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.exporter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;

/**
 * Listener class triggered when a row is clicked on the PlanExporterActivity.
 */
public final class PlanExporterClickListener implements AdapterView.OnItemClickListener {

    private Context context;

    public PlanExporterClickListener(Context context) {
        this.context = context;
    }

    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(context, PlanExporterOptionsActivity.class);

        TextView rowIdTextView = ((TextView) view.findViewById(R.id.row_id));
        // The id is taken from the row view's text, not from the position or id arguments, so that
        // text must parse as an integer.
        Integer rowId = Integer.valueOf(rowIdTextView.getText().toString());

        intent.putExtra("id", rowId);

        context.startActivity(intent);
    }

}
