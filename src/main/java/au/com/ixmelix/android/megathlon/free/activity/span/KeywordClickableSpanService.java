/*
 * Renders HTML text into a TextView and makes known keywords in it tappable. The constructor maps
 * each keyword to a span that opens an explanation dialog. apply renders the HTML, finds each
 * keyword in the rendered text and attaches that keyword's span there. Link handling is switched
 * on only when at least one keyword was found.
 */
package au.com.ixmelix.android.megathlon.free.activity.span;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import au.com.ixmelix.android.megathlon.common.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for applying clickable span across the system.
 */
public class KeywordClickableSpanService {

	/**
	 * Keyword to span; each span instance is created once here and reused on every apply call.
	 * Matching is case-sensitive, so "Zone" does not match the "zone" key.
	 */
	private Map<String, ClickableSpan> map = new HashMap<String, ClickableSpan>();
	
	/**
	 * Constructor.
	 */
	public KeywordClickableSpanService() {
		map.put("zone", new ZoneClickableSpan());
		map.put("velocity", new DefaultClickableSpan(R.string.velocity_title, R.string.velocity_message));
		map.put("paddles", new DefaultClickableSpan(R.string.paddles_title, R.string.paddles_message));
		map.put("1RM", new DefaultClickableSpan(R.string.rm_title, R.string.rm_message));
	}
	
	/**
	 * Apply the span to the given text view.
	 * 
	 * @param text the text to apply span to.
	 * @param textView the text view displaying the text.
	 */
	public void apply(String text, TextView textView) {
		
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(text));
		// Keywords are searched in the rendered text, not the raw HTML, so the offsets line up
		// with the builder. Example: "<b>zone</b> 2" renders as "zone 2", giving index 0 for
		// "zone".
		String spannableAsString = spannableStringBuilder.toString();
		
		boolean foundAnyKeyword = false;
		for (Map.Entry<String, ClickableSpan> entry: map.entrySet()) {
			String keyword = entry.getKey();
			ClickableSpan clickableSpan = entry.getValue();
			
			// indexOf finds only the first occurrence, so a keyword that appears twice gets a span
			// only on its first appearance.
			int indexOfKeyword = spannableAsString.indexOf(keyword);
			if (foundKeyword(indexOfKeyword) ) {
				spannableStringBuilder.setSpan(clickableSpan, indexOfKeyword, indexOfKeyword+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				foundAnyKeyword = true;
			}
		}
		
		if (foundAnyKeyword) {
			textView.setText(spannableStringBuilder);
			// LinkMovementMethod is what routes taps on the text to the ClickableSpan instances;
			// without it the spans would not respond.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// With no keyword present the text is rendered plainly and the movement method is left
			// as it was.
			textView.setText(Html.fromHtml(text));
		}

	}
	
	private boolean foundKeyword(int indexOfKeyword) {
		return indexOfKeyword > -1;
	}
}
