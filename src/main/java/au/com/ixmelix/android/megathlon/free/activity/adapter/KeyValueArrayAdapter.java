/*
 * ArrayAdapter over KeyValue items that adds no behavior of its own; it only supplies constructors
 * for arrays and lists.
 */
package au.com.ixmelix.android.megathlon.free.activity.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class KeyValueArrayAdapter extends ArrayAdapter<KeyValue> {

	public KeyValueArrayAdapter(Context context, int textViewResourceId, KeyValue[] objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Takes a raw List, so element types are not checked when the list is passed in.
	 */
	public KeyValueArrayAdapter(Context context, int textViewResourceId, @SuppressWarnings("rawtypes") List objects) {
		super(context, textViewResourceId, objects);
	}
}
