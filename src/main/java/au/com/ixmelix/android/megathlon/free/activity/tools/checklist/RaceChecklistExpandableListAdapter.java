/*
 * Adapts grouped race checklist data to an expandable list, binding each child row to its database
 * record. For every child it copies the map's row_id into the row's row_id text view. It then
 * loads the item by that id to set the checkbox's tick and label, so these come from the database
 * rather than the child map. Tapping the checkbox saves the new tick at once. Long-pressing the
 * row hands over to RaceChecklistClickListener, which reads the same row_id view.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.checklist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.RaceChecklistActivity;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;

import java.util.List;
import java.util.Map;

/**
 * Utility adapter implementation used in the RaceChecklistActivity.
 */
public final class RaceChecklistExpandableListAdapter extends SimpleExpandableListAdapter {

	private RaceChecklistActivity activity;
	private LayoutInflater layoutInflater;
	private RaceChecklistDao raceChecklistDao;

	public RaceChecklistExpandableListAdapter(RaceChecklistActivity context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, Object childFrom, int[] childTo, LayoutInflater layoutInflater) {

		// childFrom arrives as Object and is cast here, so an argument that is not a String[]
		// fails with ClassCastException when the adapter is built.
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, (String[]) childFrom, childTo);
		this.activity = context;
		this.layoutInflater = layoutInflater;

		raceChecklistDao = new RaceChecklistDao(new DatabaseManager(context));
	}

	/**
	 * @see android.widget.SimpleExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		/* use custom long click listener */
		View view = super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);
		// A new listener, each with its own DAO, is created every time a child view is bound.
		view.setOnLongClickListener(new RaceChecklistClickListener(this.activity));

		Map<String,Object> childData = (Map<String,Object>)getChild(groupPosition, childPosition);
		TextView rowIdTextView = (TextView)view.findViewById(R.id.row_id);
		// The child map must hold a row_id entry; its text is what the long-click listener later
		// parses back into an id.
		final String rowId = childData.get("row_id").toString();
		rowIdTextView.setText(rowId.toString());

		/* update checked state based on DB information */
		CheckBox checkbox = ((CheckBox)view.findViewById(R.id.item_checked));
		// One database lookup per bind; the row_id value must parse as an int or parseInt throws
		// NumberFormatException.
		RaceChecklist item = raceChecklistDao.findById(Integer.parseInt(rowId));
		checkbox.setChecked(item.getChecked());
		checkbox.setText(item.getItemName());

		/* add onClick listener */
		checkbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CheckBox checkbox = (CheckBox)view;
				boolean checked = checkbox.isChecked();
				// The tick is written straight to the database by row id with no separate save
				// step; the captured rowId is the one from the bind that set this listener.
				raceChecklistDao.updateChecked(Integer.valueOf(rowId), checked);
			}
		});

		return view;
	}

	/**
	 * @see android.widget.SimpleExpandableListAdapter#newChildView(boolean, android.view.ViewGroup)
	 */
	public View newChildView(boolean isLastChild, ViewGroup parent) {
		return layoutInflater.inflate(R.layout.race_checklist_row, null, false);
	}


}
