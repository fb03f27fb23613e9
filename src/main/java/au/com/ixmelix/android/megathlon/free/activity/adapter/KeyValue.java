/*
 * Contract for list items that pair an Integer id with a display name.
 */
package au.com.ixmelix.android.megathlon.free.activity.adapter;

public interface KeyValue {
	Integer getId();
	String getName();
}
