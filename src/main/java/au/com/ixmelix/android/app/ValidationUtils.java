package au.com.ixmelix.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.ixmelix.android.common.R;

/**
 * Shows validation and result messages in a modal dialog with a close button.
 */
public final class ValidationUtils {

	private ValidationUtils() {
		
	}
	
	public static void displayMessage(Context context, int titleRes, int messageRes) {
		// Resolves both strings here so that the String overload builds the dialog.
		displayMessage(context, context.getString(titleRes), context.getString(messageRes));
	}
	
	public static void displayMessage(Context context, String title, String message) {
		// show() does not block; code after the call runs while the dialog is still open.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton(R.string.close, DismissListener.get())
		.show();
	}
	
	/**
	 * Like displayMessage, with an alert icon, for errors; the listener runs on the close button.
	 */
	public static void alertMessage(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
		// The close button dismisses the dialog after the listener runs, and a null listener just
		// closes it.
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(titleRes)
		.setMessage(messageRes)
		.setNeutralButton(R.string.close, listener)
		.show();
	}
	
}
