/*
 * Base screen for recording an activity outside a training plan. onCreate first calls the
 * contentView hook so a subclass can set its layout, then reads the unit of measurement, builds
 * both DAOs over one DatabaseManager, and writes the event date from the launching intent into the
 * day header. Subclasses share the string keys, the unit and the DAOs, and the static helpers map
 * an activity type string to its index in a fixed list of six types.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import au.com.ixmelix.android.actionbar.ActionBar;
import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.util.Date;

public abstract class AbstractOffPlanActivity extends Activity implements ActionBar {

	protected final String ACTIVITY_TYPE = "activityType";
	
	protected final String DISTANCE = "distance";
	
	protected final String DISTANCE_UNIT = "distanceUnit";
	
	protected final String HOUR_DURATION = "hourDuration";
	
	protected final String MINUTE_DURATION = "minuteDuration";
	
	protected final String SECOND_DURATION = "secondDuration";
	
	protected final String COMMENTS = "comments"; 
	
	protected final String RUNNING_SHOE = "runningShoe";
	
	protected final String BRICK_SESSION = "brickSession";
	
	protected String unit;
	
	protected OffPlanActivityDao offPlanActivityDao;
	
	protected RunningShoeDao runningShoeDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the header text is set below, so the layout holding R.id.day_header must
		// already be in place; the default hook does nothing, so a subclass must override it to
		// get a layout.
		contentView();
		unit = TrainingProgramUtils.getUnitOfMeasurement(this);
		// One DatabaseManager instance backs both DAOs.
		DatabaseManager databaseManager = new DatabaseManager(this);
		offPlanActivityDao = new OffPlanActivityDao(databaseManager);
		runningShoeDao = new RunningShoeDao(databaseManager);
		TextViewUtils.setText(this, R.id.day_header, TrainingProgramUtils.formatDate(getEventDate()));
	}

	protected void contentView() { }

	@Override
	public void onNegativeAction(View view) {
		finish();
	}
	
	public void onClickBack(View v) {
    	finish();
    }
	
    protected Date getEventDate() {
    	// Requires the launching intent to carry a Date under "EVENT_DATE"; an intent with no
    	// extras makes getExtras() return null and this call throw.
    	return (Date) getIntent().getExtras().get("EVENT_DATE");
    }
    
    /**
     * Linear search over getActivities(), so the result is that array's index, e.g. the SWIM type
     * gives 2; an unknown or null type falls back to 0, the RUN position.
     */
    protected static int getActivityPosition(String activityType) {
    	String[] options = getActivities();
    	for (int i = 0; i< options.length; i++) {
    		if (options[i].equals(activityType)) {
    			return i;
    		}
    	}
    	return 0;
    }
    
    protected static String[] getActivities() {
    	// The order here defines the positions returned by getActivityPosition, so reordering it
    	// changes every stored or displayed index.
    	return new String[] {
    			ActivityType.RUN.getType(),
    			ActivityType.BIKE.getType(),
    			ActivityType.SWIM.getType(),
    			ActivityType.WEIGHTS.getType(),
    			ActivityType.INJURY.getType(),
    			ActivityType.OTHERS.getType()
    	};
    }
}
