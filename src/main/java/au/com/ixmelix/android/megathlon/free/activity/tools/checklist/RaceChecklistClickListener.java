/*
 * Opens an options dialog when a race checklist row is long-pressed, offering to delete the item
 * or to edit it in RaceChecklistUpdateItemActivity. The row's database id is read back from the
 * row_id text view that RaceChecklistExpandableListAdapter fills in. The item name comes from the
 * row's checkbox label. After either choice the owning activity's listing is redrawn through
 * fillData.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.checklist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.RaceChecklistActivity;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

/**
 * Listener class triggered when a row is long-clicked on the RaceChecklistActivity.
 */
public class RaceChecklistClickListener implements View.OnLongClickListener {

    /**
     * Kept as the concrete activity rather than a plain Context because the dialog callback calls
     * its fillData to redraw the list.
     */
    private RaceChecklistActivity context;
    private RaceChecklistDao raceChecklistDao;

    public RaceChecklistClickListener(RaceChecklistActivity context) {
        super();
        this.context = context;
        raceChecklistDao = new RaceChecklistDao(new DatabaseManager(context));
    }

    /**
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    public boolean onLongClick(View v) {
        TextView rowIdTextView = ((TextView) v.findViewById(R.id.row_id));
        // The id travels as view text, so text that is not a decimal integer makes Integer.valueOf
        // throw NumberFormatException.
        final Integer rowId = Integer.valueOf(rowIdTextView.getText().toString());

        String itemName = ((CheckBox) v.findViewById(R.id.item_checked)).getText().toString();

        // show dialog with options
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(context.getString(R.string.race_checklist));

        // The array order fixes the index passed to onClick: index 0 is delete and index 1 is
        // edit, matching the switch cases below.
        CharSequence[] items = new CharSequence[2];
        items[0] = context.getString(R.string.delete, itemName);
        items[1] = context.getString(R.string.edit, itemName);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        raceChecklistDao.deleteItem(rowId);
                        break;

                    case 1:
                        Intent intent = new Intent(context, RaceChecklistUpdateItemActivity.class);
                        // RaceChecklistUpdateItemActivity reads this extra with getInt("id") and,
                        // because extras are present, opens in edit mode.
                        intent.putExtra("id", rowId);
                        context.startActivity(intent);

                        break;

                }

                // update listing
                context.fillData();
            }
        });

        builder.show();

        // Returning true marks the long click as consumed.
        return true;
    }

}
