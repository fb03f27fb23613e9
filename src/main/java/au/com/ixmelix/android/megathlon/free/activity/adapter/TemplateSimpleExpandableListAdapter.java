package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the template list. Like the plan list, the "more" view of each row is tagged with the
 * row id (the template id, a String), which TrainingProgramTemplateActivity.onViewMore reads back.
 */
public class TemplateSimpleExpandableListAdapter extends TrainingProgramSimpleExpandableListAdapter {

	public TemplateSimpleExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {

		// Keeps the inherited "row_id" tag key, so each child map needs a "row_id" entry.
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
	}
}
