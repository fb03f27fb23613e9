package au.com.ixmelix.android.megathlon.free.activity.tools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.adapter.WeightTrackerAdapter;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the latest weight entries and passes delete and edit actions from the adapter up to the
 * host activity.
 */
public class WeightTrackerListFragment extends ListFragment implements WeightChangeCallback {
    private static final String BODY_METRIC_VALUES = "BODY_METRIC_VALUES";
	/**
	 * Upper bound on how many measurements the list loads.
	 */
	private static final int ITEM_PER_REQUEST = 1000;

	/**
     * A dummy implementation of the {@link WeightTrackerCallback} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static WeightTrackerCallback sDummyCallbacks = new WeightTrackerCallback() {
        @Override
        public void listHasChanged() {
        	//Nothing to do
        }

		@Override
		public void addUpdateBodyMetric(Date eventDate, BodyMetric bodyMetric) {
        	//Nothing to do			
		}
    };
    
	private BodyMetricDao bodyMetricDao;
	private ArrayList<BodyMetric> values;
	private WeightTrackerAdapter adapter;

	/**
     * The fragment's current callback object, which is notified of list
     * changes and add/edit requests.
     */
    private WeightTrackerCallback mCallbacks = sDummyCallbacks;


    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface WeightTrackerCallback {
        /**
         *
         * Callback for when the list has changed.
         */
        public void listHasChanged();
        
        public void addUpdateBodyMetric(Date eventDate, BodyMetric bodyMetric);
    }


	 /**
     * Called once the activity is created.
     */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		bodyMetricDao = new BodyMetricDao(new DatabaseManager(getActivity()));

		if (savedInstanceState == null) {
			refresh();
		} 
		else {
			// Restores the saved list instead of querying the database again.
			values =  (ArrayList<BodyMetric>) savedInstanceState.getSerializable(BODY_METRIC_VALUES);
			setValuesToAdapter();
		}
	}

	protected void refresh() {
		// Copied into an ArrayList because values must be Serializable when it is saved in
		// onSaveInstanceState.
		values = new ArrayList<BodyMetric>(bodyMetricDao.findLastWeightMeasurements(ITEM_PER_REQUEST));
		setValuesToAdapter();
	}

	private void setValuesToAdapter() {
		adapter = new WeightTrackerAdapter(getActivity(),
		        R.layout.weight_row, values, this);
		 
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weigth_tracker_screen, container,
				false);
	}
	 /**
     * Saves the listed values.
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	    outState.putSerializable(BODY_METRIC_VALUES, values);
	}

	@Override
	public void deleteBodyWeight(Integer bodyWeightId) {
		int rows = bodyMetricDao.deleteBodyMetric(bodyWeightId);
		// Only reports and refreshes when a row was really deleted; an unknown id changes nothing.
		if (rows > 0) {
			Toast.makeText(getActivity(), R.string.body_metric_deleted, Toast.LENGTH_SHORT).show();
			// The host reloads this list and the chart; this fragment does not refresh itself
			// here.
			mCallbacks.listHasChanged();			
		}
	}

	@Override
	public void addEditBodyWeight(Date eventDate, BodyMetric bodyMetric) {
		mCallbacks.addUpdateBodyMetric(eventDate, bodyMetric);
	}
    /**
     * Keeps the attached activity as the callback target
     */
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof WeightTrackerCallback)) {
            // Fails as soon as it is attached, rather than later when a callback is first needed.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (WeightTrackerCallback) activity;
    }

    /**
     * place the fragment in a dummy state when detached
     */
    @Override
	public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }
}
