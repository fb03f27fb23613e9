package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import au.com.ixmelix.android.megathlon.common.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the training plan list. The "more" view of each row is tagged with the plan id
 * (a String), which TrainingProgramActivity.onViewMore reads back.
 */
public class TrainingProgramSimpleExpandableListAdapter extends SimpleExpandableListAdapter {

	public TrainingProgramSimpleExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {

		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
	}

	/**
	 * @see android.widget.SimpleExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The view from super may be recycled, so the tag is set again on every call to match the
		// current child.
		View view = super.getChildView(groupPosition, childPosition, isLastChild,
				convertView, parent);

		// SimpleExpandableListAdapter returns the child map from childData, so this cast holds.
		Map<String, ?> child = (Map<String, ?>) getChild(groupPosition, childPosition);
		// The child layout must contain R.id.view_more, or findViewById returns null here.
		view.findViewById(R.id.view_more).setTag(child.get(getMoreTagKey()));

		return view;
	}

	/** The key of the child data whose value tags the row's "more" view. */
	protected String getMoreTagKey() {
		// Subclasses return another key, as the shop list does with "SKU".
		return "row_id";
	}
}
