/*
 * Shows the weight chart fragment full screen by adding it to the content root, without a layout
 * of its own, and only on first creation because the fragment manager restores it afterwards.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class WeightTrackerChartPlotActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
            WeightTrackerChartPlotFragment plotFragment = new WeightTrackerChartPlotFragment();
            
    		getSupportFragmentManager()
            .beginTransaction()
            .add(android.R.id.content, plotFragment)
            .commit();
        }

	}
}
