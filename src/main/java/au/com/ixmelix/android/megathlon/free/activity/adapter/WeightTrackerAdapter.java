/*
 * Shows a list of weight entries, one row per BodyMetric, with the day, month and year in separate
 * views and a summary built by BodyMetricUtils. Each row gets a WeightTrackerClickListener that
 * handles both taps and long presses and is handed the WeightChangeCallback given to the
 * constructor.
 */
package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.WeightChangeCallback;
import au.com.ixmelix.android.triathlon.free.activity.BodyMetricUtils;
import au.com.ixmelix.android.triathlon.free.activity.listener.WeightTrackerClickListener;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;

import java.util.Date;
import java.util.List;

public class WeightTrackerAdapter extends ArrayAdapter<BodyMetric> {

	private List<BodyMetric> itemList;

	private WeightChangeCallback callback;

	public WeightTrackerAdapter(Context context, int textViewResourceId, List<BodyMetric> objects, WeightChangeCallback callback) {
		super(context, textViewResourceId, objects);
		// The same list is kept here, and getCount and getItem read it directly.
		this.itemList = objects;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public BodyMetric getItem(int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id comes from BodyMetric.hashCode, so ids may repeat when two entries hash the
		// same.
		return this.itemList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is ignored.
		View rowView = vi.inflate(R.layout.weight_row, null);

		BodyMetric bm = getItem(position);
		Date eventDate = bm.getEventDate();

		// One listener instance serves both click and long click on the row.
		WeightTrackerClickListener onClickListener = new WeightTrackerClickListener(getContext(), eventDate, bm, callback);
		rowView.setOnLongClickListener(onClickListener);
		rowView.setOnClickListener(onClickListener);

		TextView tv_date = (TextView) rowView.findViewById(R.id.date);
		// The day of the month is shown as two digits, such as "05"; the month is abbreviated and
		// the year has four digits.
		tv_date.setText(android.text.format.DateFormat.format("dd", eventDate));

		LinearLayout dateLayout = (LinearLayout) rowView.findViewById(R.id.date_layout);
		TextViewUtils.setText(dateLayout, R.id.month, android.text.format.DateFormat.format("MMM", eventDate));
		TextViewUtils.setText(dateLayout, R.id.year, android.text.format.DateFormat.format("yyyy", eventDate));

		// The summary is built with a null first argument and is always labelled as the weight
		// metric type, whatever the entry's own type.
		String description = BodyMetricUtils.buildBodyMetricSummary(null, bm.getValue(), BodyMetricType.WEIGHT.getType(), bm.getValueUnit(), bm.getComments(), getContext());
		TextView tv_bodyWeightValue = (TextView) rowView.findViewById(R.id.body_weight_value);
		tv_bodyWeightValue.setText(description);

		return rowView;
	}

}
