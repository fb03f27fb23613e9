/*
 * Handles a tap on a shoe row by offering a dialog to delete or edit that shoe. The shoe id is
 * read from the row's row_id text, which getData in RunningShoesActivity fills. The name is read
 * from the row's name text and used in the option captions. After either choice, the activity's
 * list is rebuilt with fillData.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

public final class RunningShoesClickListener implements AdapterView.OnItemClickListener {
	private RunningShoesActivity context;
	private RunningShoeDao runningShoeDao;

	public RunningShoesClickListener(RunningShoesActivity context) {
		this.context = context;
		this.runningShoeDao = new RunningShoeDao((new DatabaseManager(context)));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Integer rowId = Integer.valueOf(((TextView) view.findViewById(R.id.row_id)).getText().toString());
		String itemName = ((TextView) view.findViewById(R.id.name)).getText().toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(R.string.close, DismissListener.get());
		builder.setTitle(context.getString(R.string.running_shoes_title));
		// Option order matters: index 0 is delete and index 1 is edit, matching the switch cases
		// below.
		String[] options = new String[] { context.getString(R.string.delete, itemName),

		context.getString(R.string.edit, itemName), };
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					runningShoeDao.delete(rowId);
					break;
				case 1:
					Intent intent = new Intent(context, RunningShoesEditActivity.class);
					intent.putExtra("id", rowId);
					context.startActivity(intent);
					break;
				}
				// For edit this runs right after the edit screen is started; the activity's
				// onResume reloads the list again when the user returns.
				context.fillData();
			}
		});
		builder.show();
	}
}
