/*
 * Adapter for an event type spinner, backed by a fixed list whose first entry is an empty-named
 * "pick option" placeholder, followed by triathlon, aquathlon and duathlon types keyed by
 * SubCategory names. The static getEventType and getSelectionPosition rebuild the same list, so a
 * name maps to the same entry and index that the adapter shows.
 */
package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.SubCategory;
import au.com.ixmelix.android.triathlon.free.domain.event.EventType;

import java.util.ArrayList;
import java.util.List;

public class EventTypeSpinnerAdapter extends BaseAdapter {

	private Context context;

	private List<EventType> eventTypes;

	public EventTypeSpinnerAdapter(Context context) {
		super();
		this.context = context;
		// Built once per adapter; position i here matches index i returned by
		// getSelectionPosition.
		eventTypes = getEventTypes();
	}

	/**
	 * Returns a new list on each call, so callers may change it without affecting other users.
	 */
	public static List<EventType> getEventTypes() {
		List<EventType> options = new ArrayList<EventType>();

		options.add(new EventType("", R.string.pick_option)); // add empty choice
		options.add(new EventType(SubCategory.HALF_SPRINT_TRIATHLON.name(), R.string.half_sprint_triathlon));
		options.add(new EventType(SubCategory.SPRINT_TRIATHLON.name(), R.string.sprint_triathlon));
		options.add(new EventType(SubCategory.OLYMPIC_TRIATHLON.name(), R.string.olympic_triathlon));
		options.add(new EventType(SubCategory.HALF_IRONMAN.name(), R.string.half_ironman));
		options.add(new EventType(SubCategory.IRONMAN.name(), R.string.ironman));
		options.add(new EventType(SubCategory.SPRINT_AQUATHLON.name(), R.string.sprint_aquathlon));
		options.add(new EventType(SubCategory.OLYMPIC_AQUATHLON.name(), R.string.olympic_aquathlon));
		options.add(new EventType(SubCategory.SPRINT_DUATHLON.name(), R.string.sprint_duathlon));
		options.add(new EventType(SubCategory.OLYMPIC_DUATHLON.name(), R.string.olympic_duathlon));

		return options;
	}

	/**
	 * Linear search by name; an unknown name such as "X", or null, matches nothing and returns the
	 * placeholder at index 0.
	 */
	public static EventType getEventType(String name) {
		List<EventType> options = getEventTypes();
		for (EventType eventType : options) {
			if (eventType.getName().equals(name)) {
				return eventType;
			}
		}
		return options.get(0);
	}

	/**
	 * Gives the spinner position for a stored name, so 0 (the placeholder) is returned when no
	 * entry matches.
	 */
	public static int getSelectionPosition(String name) {
		List<EventType> eventTypes = getEventTypes();
		for (int i = 0; i < eventTypes.size(); i++) {
			EventType e = eventTypes.get(i);
			if (e.getName().equals(name)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getCount() {
		return eventTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return eventTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The string resource id doubles as the item id, which is unique because each entry uses a
		// different resource.
		return eventTypes.get(position).getResourceId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only when none is given is a new one inflated, with no parent.
		View rowView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.event_type_adapter_row, null);
		}

		EventType eventType = eventTypes.get(position);
		TextViewUtils.setText(rowView, R.id.event_type_description, eventType.getResourceId());

		return rowView;
	}

}
