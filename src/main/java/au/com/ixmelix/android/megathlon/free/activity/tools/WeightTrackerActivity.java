/*
 * Shows the weight list and, when the layout has a chart container, a chart fragment next to it,
 * and handles the screen's info, chart, add and back buttons. The list fragment reaches this
 * activity through WeightTrackerCallback. Its edit requests open BodyMetricAddEditActivity and its
 * deletes call listHasChanged. Adds and edits both come back through onActivityResult under
 * ADD_EDIT_METRIC_REQUEST and reload the views only on RESULT_OK. Every reload goes through
 * refreshFragments, which re-queries the list and, if present, the chart.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.BodyMetricAddEditActivity;
import au.com.ixmelix.android.triathlon.free.dialog.InformationDialog;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;

import java.util.Date;

public class WeightTrackerActivity extends FragmentActivity implements WeightTrackerListFragment.WeightTrackerCallback {
	private static final String TAG = WeightTrackerActivity.class.getName();
	/**
	 * The same request code is used for both adding and editing, so onActivityResult handles both
	 * in one branch.
	 */
	private static final int ADD_EDIT_METRIC_REQUEST = 1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight_tracker_main);
		// On recreation the fragment manager restores the chart fragment it already holds;
		// replacing it here would swap in a fresh fragment and drop its restored values.
		if (savedInstanceState == null) {
			// When the inflated layout has no chart container, no chart fragment is created and
			// the chart is shown instead through onClickChart.
			if (findViewById(R.id.weight_tracker_chart_container) != null) {
				Log.d(TAG, "Displaying chart as well");
				Fragment fragment = new WeightTrackerChartPlotFragment();

				FragmentTransaction fragmentTx = getSupportFragmentManager()
						.beginTransaction();
				fragmentTx.replace(R.id.weight_tracker_chart_container,
						fragment);
				fragmentTx.commit();
			}			
		}
	}
	
	public void onClickInfo(View view) {
		new InformationDialog(this, R.string.weight_tracker_info_title, R.string.weight_tracker_info).show();	
	}

	public void onClickChart(View view) {
		Intent activityIntent = new Intent(this,WeightTrackerChartPlotActivity.class);
		startActivity(activityIntent);				
	}

	public void onClickPlus(View view) {
		// A new entry defaults to today, and the types array holds only the weight type.
		final Date eventDate = DateUtils.today();
        // Open activity to add
        Intent activityIntent = new Intent(this,BodyMetricAddEditActivity.class);
        activityIntent.putExtra("EVENT_DATE",eventDate);
		activityIntent.putExtra("KEY_BODY_METRIC_TYPES", new String[]{BodyMetricType.WEIGHT.getType()});
        Log.d(getClass().getSimpleName(), String.format("Opening %s[eventDate=%s]",BodyMetricAddEditActivity.class.getSimpleName(),eventDate));
        startActivityForResult(activityIntent, ADD_EDIT_METRIC_REQUEST);		
	}

	public void onClickBack(View view) {
		finish();
	}

	/**
	 * Both fragments are found by their container ids; the chart may be absent, so only it is
	 * null-checked.
	 */
	public void refreshFragments() {
		WeightTrackerListFragment listFragment = (WeightTrackerListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.weight_list_container);
		listFragment.refresh();

		WeightTrackerChartPlotFragment chartFragment = (WeightTrackerChartPlotFragment) getSupportFragmentManager()
				.findFragmentById(R.id.weight_tracker_chart_container);
		if (chartFragment != null)
			chartFragment.refresh();
	}
	
	@Override
	public void listHasChanged() {
		refreshFragments();
	}

	@Override
	public void addUpdateBodyMetric(Date eventDate, BodyMetric bodyMetric) {
		// These are the same extras as onClickPlus plus the metric being edited, launched under
		// the same request code.
		final String[] bodyMetricTypes = new String[]{BodyMetricType.WEIGHT.getType()};
        // Open activity to edit
        Intent activityIntent = new Intent(this,BodyMetricAddEditActivity.class);
        activityIntent.putExtra("EVENT_DATE",eventDate);
        activityIntent.putExtra("BODY_METRIC",bodyMetric);
        activityIntent.putExtra("KEY_BODY_METRIC_TYPES", bodyMetricTypes);
        Log.d(getClass().getSimpleName(), String.format("Opening %s[eventDate=%s]",BodyMetricAddEditActivity.class.getSimpleName(),eventDate));
        startActivityForResult(activityIntent, ADD_EDIT_METRIC_REQUEST);		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, and a cancelled add or edit leaves both
        // views as they were.
        if (requestCode == ADD_EDIT_METRIC_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
            	refreshFragments();
            }
        }
     }	
}
