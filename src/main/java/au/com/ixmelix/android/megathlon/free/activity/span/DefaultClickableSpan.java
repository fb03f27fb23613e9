/*
 * Clickable text span that, when tapped, shows an alert dialog. The dialog's title and
 * HTML-formatted message come from the two string resource ids given to the constructor, and its
 * single Close button dismisses it.
 */
package au.com.ixmelix.android.megathlon.free.activity.span;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.View;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;

/**
 * Default clickable span which shows a default dialog when the user clicks
 * the link 
 *
 */
public class DefaultClickableSpan extends ClickableSpan {

	/**
	 * Resource ids read by the inner dialog builder on every click, so each tap builds a fresh
	 * dialog from them.
	 */
	private int titleResourceId;
	private int messageResourceId;
	
	public DefaultClickableSpan(int titleResourceId, int messageResourceId) {
		this.titleResourceId = titleResourceId;
		this.messageResourceId = messageResourceId;
	}
	
	/* (non-Javadoc)
	 * @see android.text.style.ClickableSpan#onClick(android.view.View)
	 */
	@Override
	public void onClick(View widget) {
		// The dialog uses the context of the tapped view, so it opens over the screen that shows
		// the text.
		Context context = widget.getContext();
		DefaultExplanationDialog dialog = new DefaultExplanationDialog(context);
		dialog.show();
	}

	private class DefaultExplanationDialog extends AlertDialog.Builder {

		public DefaultExplanationDialog(Context context) {
			super(context);
			setTitle(titleResourceId);
			// The message resource is parsed as HTML so any markup in the string renders as
			// formatting.
			setMessage(Html.fromHtml(context.getString(messageResourceId)));
			setCancelable(true);
			setNeutralButton(R.string.close, DismissListener.get());
		}
	}
}
