/*
 * Builds a horizontal row of two equal-width buttons, cancel first and then a positive one, and
 * forwards each click to the hosting Context cast to ActionBar. The positive button starts with no
 * text; the screen sets its caption and enabled state through the two setters after construction.
 */
package au.com.ixmelix.android.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.ixmelix.android.common.R;

/**
 * Horizontal bar of a cancel button and a positive button whose caption the screen sets. The
 * hosting activity must implement {@link ActionBar}.
 */
public class NegativePositiveActionBar extends LinearLayout {

    private final Button positiveButton;

    public NegativePositiveActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        Button negativeButton = new Button(context);
        negativeButton.setText(R.string.cancel);
        negativeButton.setOnClickListener(new OnClickListener() {
            // The cast happens only when the button is clicked, so a Context that is not an
            // ActionBar fails with ClassCastException at that moment, not when the bar is built.
            public void onClick(View view) {
                ((ActionBar) getContext()).onNegativeAction(view);
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly, whatever the caption
        // lengths.
        addView(negativeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        positiveButton = new Button(context);
        positiveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ((ActionBar) getContext()).onPositiveAction(view);
            }
        });
        addView(positiveButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The caption is a string resource id.
     */
    public void setPositiveActionCaption(int caption) {
        positiveButton.setText(caption);
    }

    public void setPositiveActionEnabled(Boolean enabled) {
        positiveButton.setEnabled(enabled);
    }
}
