/*
 * Provides one shared dialog click listener whose every click, whatever the button, just dismisses
 * the dialog it came from.
 */
package au.com.ixmelix.android.app;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

	private static final DismissListener INSTANCE = new DismissListener();
	
	public static final DismissListener get() {
		return INSTANCE;
	}
	
	
	private DismissListener() {
		
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
