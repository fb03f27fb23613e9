package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Adapter of the shop list. The "more" view of each row is tagged with the product SKU, which
 * ShopActivity.onViewMore reads back.
 */
public class ShopSimpleExpandableListAdapter extends TrainingProgramSimpleExpandableListAdapter {

	public ShopSimpleExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {

		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
	}

	@Override
	protected String getMoreTagKey() {
		// Each child map needs a "SKU" entry; without it the view is tagged with null.
		return "SKU";
	}
}
