/*
 * Starts the activity whose fully qualified class name is stored in the tapped row's
 * activity_class text view, resolving it at run time with Class.forName.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;

public class ToolsClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "ToolsClickListener";
    private Context context;

    public ToolsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        try {
            // Start the related activity class for this item
            String activityClass = ((TextView) view.findViewById(R.id.activity_class)).getText().toString();
            Log.d(TAG, String.format("[activityClass=%s]", activityClass));
            // Class.forName needs the fully qualified name; a short name fails to resolve.
            intent.setClass(context, Class.forName(activityClass));
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class not found", e);
            // Returning here means an unresolvable name only logs the error and no activity is
            // started.
            return;
        }

        context.startActivity(intent);
    }

}
