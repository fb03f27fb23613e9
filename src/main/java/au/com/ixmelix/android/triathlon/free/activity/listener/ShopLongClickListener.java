/*
 * On a long press of a shop row, reads the product SKU, name and category from the row's text
 * views and offers two actions. Item 0 requests a purchase through ShopActivity, and item 1 opens
 * a preview chosen by category, with the "blank_template" SKU getting its own preview. The three
 * preview dialogs are built once in the constructor and reused for every long press. showOptions
 * is public, so it can be called without a long press.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.ShopActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dialog.PreviewBlankTemplateDialog;
import au.com.ixmelix.android.triathlon.free.dialog.PreviewToolDialog;
import au.com.ixmelix.android.triathlon.free.dialog.PreviewTrainingProgramTemplateDialog;

public class ShopLongClickListener implements AdapterView.OnItemLongClickListener {

    private final ShopActivity shopActivity;
    private final PreviewTrainingProgramTemplateDialog previewTrainingProgramTemplateDialog;
    private final PreviewBlankTemplateDialog previewBlankTemplateDialog;
    private final PreviewToolDialog previewToolDialog;

    public ShopLongClickListener(ShopActivity activity) {
        this.shopActivity = activity;
        this.previewTrainingProgramTemplateDialog = new PreviewTrainingProgramTemplateDialog(activity);
        this.previewBlankTemplateDialog = new PreviewBlankTemplateDialog(activity);
        this.previewToolDialog = new PreviewToolDialog(activity);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        final String productSku = ((TextView)v.findViewById(R.id.sku)).getText().toString();
        final String productName = ((TextView)v.findViewById(R.id.name)).getText().toString();
        // valueOf throws IllegalArgumentException unless the row text exactly matches a Category
        // constant name.
        final MegathlonProduct.Category category = MegathlonProduct.Category.valueOf(((TextView)v.findViewById(R.id.category)).getText().toString());
        showOptions(productSku, productName, category);
        // Returning false reports the long click as not consumed.
        return false;
    }

    public void showOptions(final String productSku, String productName, final MegathlonProduct.Category category) {
        AlertDialog.Builder builder = new AlertDialog.Builder(shopActivity);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(StringResources.getString(shopActivity, productName));
        // There are always two slots. For a category other than TRAINING_PROGRAM or TOOL the
        // switch sets nothing, leaving options[1] null.
        String[] options = new String[2];
        options[0] = shopActivity.getString(R.string.view_price_purchase);
        switch (category) {
            case TRAINING_PROGRAM:
                // Only the exact SKU "blank_template" gets the blank-template label; every other
                // training program gets the generic template label.
                if ("blank_template".equals(productSku)) {
                    options[1] = shopActivity.getString(R.string.preview_blank_template);
                } else {
                    options[1] = shopActivity.getString(R.string.preview_template);
                }
                break;
            case TOOL:
                options[1] = shopActivity.getString(R.string.preview_tool);
                break;
        }
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Item indices follow the options order: 0 is purchase and 1 is preview.
                switch (item) {
                    case 0:
                        shopActivity.requestPurchase(productSku);
                        break;
                    case 1:
                        // The same category and SKU tests used to build the labels are repeated
                        // here, so the preview opened matches the label that was shown.
                        switch (category) {
                            case TRAINING_PROGRAM:
                                if ("blank_template".equals(productSku)) {
                                    previewBlankTemplateDialog.show();
                                } else {
                                    previewTrainingProgramTemplateDialog.show(productSku);
                                }
                                break;
                            case TOOL:
                                previewToolDialog.show(productSku);
                                break;
                        }
                        break;
                }
            }
        });
        builder.show();
    }
}
