/*
 * Spinner adapter over activity type strings, by default run, bike, swim and weights in that
 * order. Both the closed spinner and its dropdown rows come from getCustomView, which shows a
 * label from StringResources and an icon from ActivityUtils, both looked up by the type string.
 */
package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

public class ActivityTypeSpinnerAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;

	public ActivityTypeSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ActivityTypeSpinnerAdapter(Context context, int textViewResourceId) {
		// The no-array constructor falls back to the four types from getActivities.
		this(context, textViewResourceId, getActivities());
	}

	public static String[] getActivities() {
		return new String[] { ActivityType.RUN.getType(), ActivityType.BIKE.getType(), ActivityType.SWIM.getType(),
				ActivityType.WEIGHTS.getType() };
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		// A new row is inflated on every call and convertView is never reused; attachToRoot is
		// false, so the spinner itself adds the row.
		View row = inflater.inflate(R.layout.activity_type_adapter_row, parent, false);
		TextView label = (TextView) row.findViewById(R.id.activity_type_description);
		label.setText(StringResources.getOrFail(item));

		ImageView activityTypeImage = (ImageView) row.findViewById(R.id.activity_type_image);
		activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(getContext(), item));

		return row;
	}
}
