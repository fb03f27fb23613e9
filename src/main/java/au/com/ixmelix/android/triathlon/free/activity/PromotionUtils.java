package au.com.ixmelix.android.triathlon.free.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;

/**
 * Shows the shop promotions on the screens that carry them.
 */
public final class PromotionUtils {

	private PromotionUtils() {
	}

	/**
	 * Shows the screen's "+" button, whose onClickPlus handler opens the shop for the category.
	 */
	public static void addPlusPromotionButton(Activity activity, MegathlonProduct.Category category) {
		// The screen's layout must contain plus_button. Otherwise findViewById returns null and
		// this line throws.
		activity.findViewById(R.id.plus_button).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the tool promotion note on the shop screen; the promotion only covers tools, so the
	 * note stays hidden for other categories.
	 */
	public static void addPromotion(Activity activity, MegathlonProduct.Category category) {
		// Other categories leave the note untouched, so it keeps whatever visibility the layout
		// gives it.
		if (category == MegathlonProduct.Category.TOOL) {
			TextView promotionNote = (TextView) activity.findViewById(R.id.promotion_note);
			promotionNote.setText(R.string.buy_two_or_three_get_tool_for_free);
			promotionNote.setVisibility(View.VISIBLE);
		}
	}
}
