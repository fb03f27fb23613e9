package au.com.ixmelix.android.triathlon.free.activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for building expandable list adapter data.
 */
public class ExpandableListUtils {
	
	private ExpandableListUtils() {
	}
	
	/**
	 * Creates a new group data map holding the given text.
	 * @param text1
	 * @return
	 */
	public static Map<String, Object> createGroupDatum(String text1) {
		Map<String, Object> item = new HashMap<String, Object>();
		// The "text1" key must match the key the list adapter maps to its view.
		item.put("text1", text1);
		return item;
	}
}
