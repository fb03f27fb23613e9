/*
 * Clickable text span that opens a dialog explaining heart rate zones. The dialog's title and HTML
 * message come from fixed string resources. A positive button opens the HeartRateZonesCalculator
 * screen, and a neutral button closes the dialog.
 */
package au.com.ixmelix.android.megathlon.free.activity.span;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.View;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.HeartRateZonesCalculator;

public class ZoneClickableSpan extends ClickableSpan {

	/* (non-Javadoc)
	 * @see android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) {
		final Context context = widget.getContext();
		ZoneExplanationDialog dialog = new ZoneExplanationDialog(context);
		dialog.show();
	}

	private class ZoneExplanationDialog extends AlertDialog.Builder {

		/**
		 * The context is final because the anonymous button listener below captures it to start
		 * the calculator.
		 */
		public ZoneExplanationDialog(final Context context) {
			super(context);
			setTitle(R.string.zone_title);
			setMessage(Html.fromHtml(context.getString(R.string.zone_message)));
			setCancelable(true);
			setPositiveButton(R.string.zone_positive_button, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Starts the calculator from the tapped view's context, then dismisses the
					// dialog so it is not left open behind the new screen.
					context.startActivity(new Intent(context, HeartRateZonesCalculator.class));
					dialog.dismiss();
				}
			});
			setNeutralButton(R.string.close, DismissListener.get());
		}
	}
}
