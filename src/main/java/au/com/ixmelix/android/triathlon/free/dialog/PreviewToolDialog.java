/*
 * Previews a shop tool in a dialog: show(productId) looks up the product by SKU through the local
 * billing service, then looks up its tool by the product's reference id. The title comes from the
 * tool's name string. Two product ids also get a description and a screenshot. The constructor
 * inflates the layout and caches the views, and the close button dismisses the dialog.
 */
package au.com.ixmelix.android.triathlon.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Tool;

public class PreviewToolDialog extends Dialog {

    private TextView toolDescriptionTextView;
    private ImageView toolScreenshotImageView;
    private MegathlonLocalInAppBillingService inAppBillingService;

    public PreviewToolDialog(Context context) {
        super(context);
        setContentView(R.layout.shop_preview_tool_dialog);
        // The billing service reads products and tools through a DatabaseManager created for this
        // dialog.
        inAppBillingService = new MegathlonLocalInAppBillingService(new DatabaseManager(context));
        toolDescriptionTextView = (TextView) findViewById(R.id.tool_description);
        toolScreenshotImageView = (ImageView) findViewById(R.id.tool_screenshot);
        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this overload rather than the no-argument show() so the title and content are filled in
     * first.
     */
    public void show(String productId) {
        final Resources resources = getContext().getResources();
        MegathlonProduct product = inAppBillingService.findProductBySku(productId);
        // The tool lookup takes the product's reference id as a string.
        Tool tool = inAppBillingService.findToolById(product.getReferenceId().toString());
        setTitle(StringResources.getOrFail(tool.getName()));
        // Only race_checklist and training_fatigue_calculator set a description and screenshot;
        // for any other id both views keep what they held before.
        if ("race_checklist".equals(productId)) {
            toolDescriptionTextView.setText(resources.getString(R.string.race_checklist_info));
            toolScreenshotImageView.setImageDrawable(resources.getDrawable(R.drawable.screenshot_7_race_checklist));
        }
        if ("training_fatigue_calculator".equals(productId)) {
            toolDescriptionTextView.setText(resources.getString(R.string.training_fatigue_calculator_info));
            toolScreenshotImageView.setImageDrawable(resources.getDrawable(R.drawable.screenshot_10_training_fatigue_calculator));
        }
        // Calls Dialog's no-argument show() to display the dialog once its content is set.
        show();
    }
}
