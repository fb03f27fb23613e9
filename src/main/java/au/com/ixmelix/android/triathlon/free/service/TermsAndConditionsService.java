/*
 * Shows a terms-and-conditions dialog until the user accepts it, storing the choice and the time
 * of that choice in the private "SHARED_PREFERENCES" store. Accept sets the accepted flag and the
 * date. Decline stores false, records the time as well and finishes the host activity, so the
 * dialog comes back on the next call. RateMeService counts its seven days from the stored date.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;

import au.com.ixmelix.android.megathlon.common.R;

import java.util.Date;

public final class TermsAndConditionsService {

	private final Activity context;
	private final SharedPreferences sharedPreferences;


	public TermsAndConditionsService(Activity context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}

	public void offerTermsConditions() {
		Boolean termsConditionsAccepted = sharedPreferences.getBoolean("TERMS_AND_CONDITIONS_ACCEPTED", Boolean.FALSE);

		// Checked on every call, so the dialog keeps coming back until the user accepts.
		if (!termsConditionsAccepted) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// It cannot be cancelled, so only Accept or Decline can close it.
			dialog.setCancelable(false);
			dialog.setTitle(context.getResources().getString(R.string.terms_and_conditions_title));
			dialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.terms_and_conditions_text)));

			dialog.setPositiveButton(context.getResources().getString(R.string.accept), new AcceptListener());
			dialog.setNegativeButton(context.getResources().getString(R.string.decline), new DeclineListener());
			dialog.show();
		}
	}


	private class DeclineListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("TERMS_AND_CONDITIONS_ACCEPTED", Boolean.FALSE);
			// The date is written on decline too, and RateMeService reads it without checking the
			// accepted flag.
			editor.putLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", new Date().getTime());
			editor.apply();
			dialog.dismiss();
			// Closes the host activity, so the app cannot be used past this dialog without
			// accepting.
			context.finish();
		}
	}
	
	private class AcceptListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("TERMS_AND_CONDITIONS_ACCEPTED", Boolean.TRUE);
			editor.putLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", new Date().getTime());
			editor.apply();
			dialog.dismiss();
		}
	}


}
