/*
 * Spinner adapter whose closed view and drop-down rows are both built by getCustomView from the
 * same row layout. Each type string gets a label from StringResources.getOrFail and an icon from
 * BodyMetricUtils.getDrawable.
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
import au.com.ixmelix.android.triathlon.free.activity.BodyMetricUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;

/**
 * Spinner adapter for body metric types. Each row shows a localised label and an icon, both looked
 * up by the type string.
 */
public class BodyMetricTypeSpinnerAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;

	public BodyMetricTypeSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		// Both row methods are overridden below, so the base class does not use textViewResourceId
		// to build rows.
		super(context, textViewResourceId, objects);
		// Fetched once and reused for every row inflation.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * The position indexes the objects array given to the constructor.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		// convertView is ignored, so every call inflates a fresh row. Passing parent with false
		// gives the row the parent's layout params without attaching it, because the spinner
		// attaches the returned view itself.
		View row = inflater.inflate(R.layout.metric_type_adapter_row, parent, false);
		TextView label = (TextView) row.findViewById(R.id.metric_type_description);
		label.setText(StringResources.getOrFail(item));

		ImageView metricTypeImage = (ImageView) row.findViewById(R.id.metric_type_image);
		metricTypeImage.setImageDrawable(BodyMetricUtils.getDrawable(getContext(), item));

		return row;
	}
}
