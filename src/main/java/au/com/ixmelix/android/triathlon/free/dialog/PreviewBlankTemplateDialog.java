/*
 * Shows a titled dialog whose HTML body comes from a string resource. An image getter resolves the
 * body's image sources to two bundled screenshots. A close control dismisses the dialog.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;

public class PreviewBlankTemplateDialog extends Dialog {
    
    public PreviewBlankTemplateDialog(Context context) {
        super(context);
        setTitle(R.string.blank_template);
        setContentView(R.layout.info_dialog);
        TextView infoContent = (TextView) findViewById(R.id.info_content);
        infoContent.setText(Html.fromHtml(context.getResources().getString(R.string.preview_screen_message),
                new ImageGetter(), null));
        TextView closeButton = (TextView) findViewById(R.id.close_button);
        TextViewUtils.addDismissListener(closeButton, this);
    }

    /**
     * Maps exactly two image source names to drawables; any other source gets no drawable from
     * this getter.
     */
    private class ImageGetter implements Html.ImageGetter {

        public Drawable getDrawable(final String source) {
            int id;

            if (source.equals("screenshot_templates_list_blank_template")) {
                id = R.drawable.screenshot_templates_list_blank_template;
            } else if (source.equals("screenshot_blank_template_create")) {
                id = R.drawable.screenshot_blank_template_create;
            } else {
                return null;
            }

            Drawable d = getContext().getResources().getDrawable(id);
            // The bounds are set to the image's intrinsic size because Html image spans draw a
            // drawable within its bounds, which start out empty.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }

    }

}
