/*
 * Shows a titled dialog whose body is a string resource run through HtmlUtils.replaceNewLine and
 * rendered as HTML, with a close control that dismisses it.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.html.HtmlUtils;
import au.com.ixmelix.android.megathlon.common.R;

public class InformationDialog extends Dialog {

    public InformationDialog(final Context context, final int title, final int infoContent) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.info_dialog);
        setTitle(title);
        final TextView content = (TextView) findViewById(R.id.info_content);
        final String infoContentString = context.getResources().getString(infoContent);
        // Html.fromHtml treats raw newline characters as plain whitespace, so line breaks must be
        // HTML markup by this point.
        content.setText(Html.fromHtml(HtmlUtils.replaceNewLine(infoContentString)));
        final TextView closeButton = (TextView) findViewById(R.id.close_button);
        TextViewUtils.addDismissListener(closeButton, this);
    }

}
