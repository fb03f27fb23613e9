/*
 * Shows a one-time dialog promoting the race checklist tool and records in private shared
 * preferences that it was shown. offerChecklist sets the CHECKLIST_PROMOTION_MESSAGE_SHOWN flag
 * before building the dialog, so the offer appears at most once while that flag persists. When the
 * billing service's TOOL product list, queried with the flag TRUE, contains sku race_checklist,
 * the positive button opens RaceChecklistActivity; otherwise it opens a preview dialog for that
 * sku. Both button listeners dismiss through the stored dialog reference, which offerChecklist
 * sets when it shows the dialog.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;

import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.RaceChecklistActivity;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.dialog.PreviewToolDialog;

import java.util.List;

public class ChecklistOfferingService {
	/**
	 * Assigned only by offerChecklist; the inner listeners dismiss through it, so they depend on
	 * that call having shown the dialog.
	 */
	private AlertDialog checklistOfferingDialog;
	private MegathlonLocalInAppBillingService localInAppBillingService;
	private final Context context;
	private final SharedPreferences sharedPreferences;
	
	public ChecklistOfferingService(Context context) {
		this.context = context;
		this.localInAppBillingService = new MegathlonLocalInAppBillingService(new DatabaseManager(context));
		this.sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
	}
	
	public void offerChecklist() {
		if (showChecklistOffer()) {
			SharedPreferences.Editor editor = this.sharedPreferences.edit();
			// Written before the dialog is built, so cancelling it or pressing any button still
			// counts as the offer having been shown.
			editor.putBoolean("CHECKLIST_PROMOTION_MESSAGE_SHOWN", Boolean.TRUE);
			editor.apply();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			// Cancelable, so the user can leave with the back key without pressing either button.
			builder.setCancelable(true);
			builder.setTitle(context.getResources().getString(R.string.checklist_offer_title));
			if (isRaceChecklistPurchased()) {
				// Html.fromHtml lets the message resource carry markup that the dialog renders as
				// styled text.
				builder.setMessage(Html.fromHtml(context.getResources().
						getString(R.string.checklist_offer_go_to_tool_text)));
				builder.setPositiveButton(R.string.checklist_offer_go_to_tool, new OpenChecklistToolListener());
			} else {
				builder.setMessage(Html.fromHtml(context.getResources().
						getString(R.string.checklist_offer_preview_tool_text)));
				builder.setPositiveButton(R.string.checklist_offer_preview_tool, new PreviewToolListener());
			}
			builder.setNegativeButton(R.string.checklist_offer_no_thanks, DismissListener.get());
			this.checklistOfferingDialog = builder.show();			
		}
	}
	
	private boolean isRaceChecklistPurchased() {
		// Returns true at the first product whose sku equals race_checklist; an empty list, or one
		// without that sku, gives false.
		List<MegathlonProduct> products = this.localInAppBillingService.findProducts(
				MegathlonProduct.Category.TOOL, Boolean.TRUE);
		for (MegathlonProduct product : products) {
			if ("race_checklist".equals(product.getSku())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean showChecklistOffer() {
		boolean offeringShown = this.sharedPreferences.getBoolean(
				"CHECKLIST_PROMOTION_MESSAGE_SHOWN", Boolean.FALSE);
		// A missing key reads as false, so a fresh install is offered the checklist.
		return !offeringShown;
	}
	
	private class OpenChecklistToolListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			checklistOfferingDialog.dismiss();
			intent.setClass(context, RaceChecklistActivity.class);
			context.startActivity(intent);
		}
	}
	
	private class PreviewToolListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			checklistOfferingDialog.dismiss();
			new PreviewToolDialog(context).show("race_checklist");
		}
	}
}
