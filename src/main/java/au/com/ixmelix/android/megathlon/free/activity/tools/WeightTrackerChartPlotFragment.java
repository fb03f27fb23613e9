/*
 * Plots weight readings over time on an androidplot XYPlot, with a spinner choosing the range: the
 * newest readings, the last three months or the last year. findBodyMetricValues queries the DAO
 * for the selected range. addData then converts each reading to the user's unit and appends it to
 * two parallel lists, and setValuesToPlot rebuilds the single series from them. onCreateView sets
 * up the plot and spinner before onActivityCreated loads data into them. refresh, called on a
 * spinner change and by the host activity, reloads everything, and saved state carries the lists
 * so recreation redraws without a query.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.BodyMetricUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeightTrackerChartPlotFragment extends Fragment  implements AdapterView.OnItemSelectedListener {
	private final static String TAG = WeightTrackerChartPlotFragment.class.getName();
	/**
	 * This caps how many readings range 0 fetches.
	 */
	private static final int ITEM_PER_REQUEST = 1000;	

	private BodyMetricDao bodyMetricDao;
	/**
	 * weightValues and dateValues are parallel: index i in both describes one reading, with the x
	 * value in epoch milliseconds.
	 */
	private ArrayList<Double> weightValues = new ArrayList<Double>();
	private ArrayList<Long> dateValues = new ArrayList<Long>();
	private XYPlot plot;
	private Spinner spinnerRange;
	private LineAndPointFormatter seriesFormat;
	/**
	 * Index into the spinner entries, in the order onCreateView adds them: 0 newest readings, 1
	 * three months, 2 one year.
	 */
	private int selectedRange = 0;
	/**
	 * Keeps at most one decimal digit, so 72.46 shows as "72.5" and 72.0 as "72".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("#.#");
	private String unitOfMeasurement;
	
	 /**
     * Called once the activity is created.
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		
		// The unit is read once here, and every later addData call converts readings to it.
		bodyMetricDao = new BodyMetricDao(new DatabaseManager(getActivity()));
		unitOfMeasurement = TrainingProgramUtils.getUnitOfMeasurement(getActivity());
		if (savedInstanceState != null) {
			// The plotted lists come back from the bundle, so no database query runs on
			// recreation.
			weightValues =  (ArrayList) savedInstanceState.getSerializable("weightValues");
			dateValues = (ArrayList) savedInstanceState.getSerializable("dateValues");
			selectedRange = savedInstanceState.getInt("selectedRange");
			// spinnerRange is already set here because onCreateView runs before onActivityCreated.
			spinnerRange.setSelection(selectedRange);
			//resurrect the data
			setValuesToPlot();
		}
		else {
			Log.d(TAG, "onActivityCreated");
			addData();
		}
	}

	/**
	 * addData appends to the lists, so they are replaced first; otherwise the old points would be
	 * plotted a second time.
	 */
	protected void refresh() {
		plot.clear();
		weightValues =  new ArrayList<Double>();
		dateValues = new ArrayList<Long>();
		addData();
		plot.redraw();
		
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weight_tracker_chart_plot, container, false);

	    // initialize our XYPlot reference:
	    plot = (XYPlot) view.findViewById(R.id.weight_tracker_chart);

	    seriesFormat = new LineAndPointFormatter(); 
		    
		// Configure the series format (color, etc)
	    seriesFormat.setPointLabelFormatter(new PointLabelFormatter());
		seriesFormat.configure(getActivity(), R.xml.weight_tracker_chart_line_formatter);
		seriesFormat.setPointLabeler(new PointLabeler() {
			
            @Override
            public String getLabel(XYSeries series, int index) {
                return decimalFormat.format(series.getY(index));
            }
        });		

		plot.setRangeValueFormat(decimalFormat);
		// Domain values are epoch milliseconds, so the date format labels each x tick as day plus
		// abbreviated month, such as "05Mar".
		plot.setDomainValueFormat(new SimpleDateFormat("ddMMM")); 
		plot.setTicksPerRangeLabel(3);	
		
		// Spinner Drop down elements
		List<String> labels = new ArrayList<String>();
		// The order of these labels must match the cases in findBodyMetricValues.
		labels.add(getString(R.string.range_last_100));
		labels.add(getString(R.string.range_last_3_months));
		labels.add(getString(R.string.range_last_year));

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, labels);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		spinnerRange = (Spinner) view.findViewById(R.id.range_spinner);
		spinnerRange.setAdapter(dataAdapter);
		spinnerRange.setOnItemSelectedListener(this);
		// Any onItemSelected call that reports this same position is ignored by its guard, so no
		// extra query runs.
		spinnerRange.setSelection(selectedRange);
										
		return view;
	}

	private void addData() {
		List<BodyMetric> values = findBodyMetricValues();
		
		for (BodyMetric bMetric:values) {
			Log.d(TAG, "On " + DateUtils.convertFromDateToString(bMetric.getEventDate(), "dd MMM yyyy") + " weight " + bMetric.getValue());
			// The unit check ignores case; a reading stored in another unit is passed with that
			// unit to BodyMetricUtils.convertValueUnit, and any other reading is used as is.
			if (!unitOfMeasurement.equalsIgnoreCase(bMetric.getValueUnit()))
				weightValues.add(BodyMetricUtils.convertValueUnit(bMetric.getValue(),  bMetric.getValueUnit()));
			else weightValues.add(bMetric.getValue());
			
			// The event time becomes the x value at the same index as the weight just added.
			dateValues.add(bMetric.getEventDate().getTime());
		}
		
		setValuesToPlot();
    	
    }

	private List<BodyMetric> findBodyMetricValues() {
		List<BodyMetric> values;
		// Range bounds are computed at call time, so each refresh moves the window forward to the
		// current day.
		switch (selectedRange)	{
			case 0:
				values = bodyMetricDao.findLastWeightMeasurements(ITEM_PER_REQUEST);
				break;
			case 1:
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(DateUtils.today());
				// Stepping back three months keeps the day of month; if the target month is
				// shorter, Calendar clamps the day to that month's last day.
				calendar.add(Calendar.MONTH, -3);
				Date startDate = DateUtils.removeTimePortion(calendar.getTime());
				Date endDate = DateUtils.today(); 
				values = bodyMetricDao.findWeightByDateRange(startDate, endDate);
				break;
			case 2:
				Calendar cal = Calendar.getInstance();
				cal.setTime(DateUtils.today());
				cal.add(Calendar.YEAR, -1);
				Date startD = DateUtils.removeTimePortion(cal.getTime());
				Date endD = DateUtils.today(); 
				values = bodyMetricDao.findWeightByDateRange(startD, endD);
				break;
			// Any other position yields an empty list and so an empty series.
			default:
				values = new ArrayList<BodyMetric>();
				break;
		}
		return values;
	}

	private void setValuesToPlot() {
		// Clearing first keeps only one weight series on the plot, titled from R.string.weight.
		plot.clear();
		XYSeries series = new SimpleXYSeries(dateValues, weightValues , getResources().getString(R.string.weight));
		plot.addSeries(series, seriesFormat);	
	}

	 /**
     * Saves the plotted values and the selected range.
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putSerializable("weightValues", weightValues);
	    outState.putSerializable("dateValues", dateValues);
	    // The saved range is the spinner's current position, not the field.
	    outState.putSerializable("selectedRange", spinnerRange.getSelectedItemPosition());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The guard skips a database query and redraw when the spinner reports the range already
		// shown.
		if (selectedRange != position) {
			selectedRange = position;
			refresh();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
