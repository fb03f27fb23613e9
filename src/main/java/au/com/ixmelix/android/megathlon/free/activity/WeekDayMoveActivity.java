/*
 * Lets the user move chosen activities of one training day to another day of the same week
 * template. onCreate builds one BaseModel per activity, bound to a checkbox row, plus a spinner of
 * target days that leaves out the current day and any triathlon day. The spinner's choice is
 * stored in formModel under MOVE_TO_DATE. onPositiveAction, in one database transaction, removes
 * any no-training record from the target day and moves the checked activities there. It adds a
 * no-training record to the source day if no activity is left on it. It then refreshes the widgets
 * and finishes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.binding.SpinnerBindingListener;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.util.ArrayList;
import java.util.List;

public final class WeekDayMoveActivity  extends AbstractWeekDayActivity {

	private static final String TAG = "WeekDayMoveActivity";
	
	/**
	 * Keys into formModel and the per-activity models: the list of models, each model's checkbox
	 * state, and the label of the target day picked in the spinner.
	 */
	private final String ACTIVITIES = "activities";
	private final String MOVE = "move";
	private final String MOVE_TO_DATE = "moveToDate";
	
	private BaseModel formModel = new BaseModel();
	
	private LinearLayout dayContentsLayout;
 	   
    private NegativePositiveActionBar actionBar;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       // Only needed while building the rows, so it is kept in a local rather than a field.
       String unit = TrainingProgramUtils.getUnitOfMeasurement(this);
       
       Bundle extra = getIntent().getExtras();
 	   Integer weekTemplateId = extra.getInt("weekTemplateId");
 	   Integer weekDayId = extra.getInt("weekDayId");
      
       actionBar = (NegativePositiveActionBar) findViewById(au.com.ixmelix.android.megathlon.common.R.id.negative_positive_action_bar_id);
 	   actionBar.setPositiveActionEnabled(false);
 	   
      actionBar.setPositiveActionCaption(au.com.ixmelix.android.megathlon.common.R.string.move_activities);
      
      List<BaseModel> models = new ArrayList<BaseModel>();
      formModel.set(ACTIVITIES, models);
      
      // Set when the day holds a no-training activity; it stops the "move to" row from being added
      // after the loop.
      boolean isNoTraining = false;
      
      dayContentsLayout = (LinearLayout)findViewById(au.com.ixmelix.android.megathlon.common.R.id.day_contents);
      
      List<Activity> allActivitiesOfTheWeek = this.trainingProgramDao.findActivitiesByWeekId(weekTemplateId);
      List<Activity> activitiesOfTheDay = getActivitiesForWeekDayId(allActivitiesOfTheWeek, weekDayId);
      for ( Activity activity : activitiesOfTheDay ) {
    	
    	BaseModel model = new BaseModel();
    	model.setId(activity.getId());
    	model.addChangeListener(new ModelChangeListener() {

			@Override
			public void onChange(ModelChangeEvent event) {
				List<BaseModel> models = formModel.get(ACTIVITIES);
				boolean atLeastOneChecked = false;
				for ( BaseModel model : models ) {
					Boolean move = model.get(MOVE, Boolean.valueOf(false));
					if (move) {
						atLeastOneChecked = true;
					}
				}
				actionBar.setPositiveActionEnabled(atLeastOneChecked);
			}
    	});
    	// The model is added whether or not it gets a checkbox, and models.size() is later used as
    	// the starting count of activities left on the day.
    	models.add(model);
    	    	
    	if ( ActivityType.isNoTraining(activity.getType())) {
    		TextView textView = new TextView(this);
    		textView.setText(Html.fromHtml(getString(au.com.ixmelix.android.megathlon.common.R.string.no_training_day)));
    		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		dayContentsLayout.addView(textView);
    		actionBar.setVisibility(View.GONE);
    		isNoTraining = true;
    	} else {
    	    
	    	CheckBox checkBox = new CheckBox(this);
	    	checkBox.setOnClickListener(new CheckBoxBindingListener(model, MOVE));
	    	
	    	ImageView activityTypeImage = new ImageView(this);
	    	activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
	    	
	    	TextView activityDescriptionText = new TextView(this);
	    	activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	activityDescriptionText.setPadding(3, 0, 0, 0);
	    	
	    	String descriptionString = activity.getDescription(unit);
	    	if ( StringUtils.isBlank(descriptionString) ) {
	    		descriptionString = getString(au.com.ixmelix.android.megathlon.common.R.string.no_description_found);
	    	}
	    	int firstLineBreak = descriptionString.indexOf("<br>");
			// Only the first line is shown. For example, "Swim 1 km<br>drills" shows "Swim 1 km".
			// A "<br>" at index 0 leaves the text whole.
			if (firstLineBreak > 0) {
				descriptionString = descriptionString.substring(0,  firstLineBreak);
			}

	    	activityDescriptionText.setText(Html.fromHtml(descriptionString));
	    	
	    	LinearLayout linearLayout = new LinearLayout(this);
	    	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    	linearLayout.setGravity(Gravity.CENTER_VERTICAL);
	    	linearLayout.addView(checkBox);
	    	linearLayout.addView(activityTypeImage);
	    	linearLayout.addView(activityDescriptionText);
	    	
	    	dayContentsLayout.addView(linearLayout);
       }
      }
         
       if ( ! isNoTraining ) {
       
	       TextView moveTo = new TextView(this);
	       moveTo.setText(au.com.ixmelix.android.megathlon.common.R.string.move_to);
	       moveTo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	       moveTo.setPadding(3, 0, 0, 0);
	       
	       Spinner moveToDaySpinner = new Spinner(this);
			
		   // The target list leaves out the day being edited and, if the week has one, the
		   // triathlon day.
		   List<Integer> excludeWeekDayIds = new ArrayList<Integer>();
		   excludeWeekDayIds.add(weekDayId);
		   Integer triathlonDayId = getTriathlonDayIfExists(allActivitiesOfTheWeek);
		   if (triathlonDayId != null) {
			   excludeWeekDayIds.add(triathlonDayId);
		   }
	       
			ArrayAdapter<String> moveToDayAdapter = new ArrayAdapter<String>(
					this,
					au.com.ixmelix.android.megathlon.common.R.layout.simple_dropdown_item_row,
					getWeekDays(excludeWeekDayIds));
			moveToDayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			moveToDaySpinner.setAdapter(moveToDayAdapter);
			moveToDaySpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The selected label is stored under MOVE_TO_DATE; onPositiveAction turns it back into
			// a day id with getWeekDayIdFromDescription.
			moveToDaySpinner
					.setOnItemSelectedListener(new SpinnerBindingListener(
							formModel, MOVE_TO_DATE));
			
			LinearLayout linearLayout = new LinearLayout(this);
	    	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    	linearLayout.setGravity(Gravity.CENTER_VERTICAL);
	    	linearLayout.addView(moveTo);
	    	linearLayout.addView(moveToDaySpinner);
	    	
	    	dayContentsLayout.addView(linearLayout);
       }
    }
    
    /**
     * Supplies the layout that holds the action bar and day_contents used in onCreate.
     */
    protected void contentView() {
    	setContentView(au.com.ixmelix.android.megathlon.common.R.layout.week_day_move_activity_screen);
	}  
    
	@Override
	public void onPositiveAction(View view) {
		
		// The ids are read from the extras again because onCreate keeps them only in locals.
		Bundle extra = getIntent().getExtras();
    	int weekTemplateId = extra.getInt("weekTemplateId");
    	int weekDayId = extra.getInt("weekDayId");
    	
    	SQLiteDatabase database = databaseManager.getWritableDatabase();

		// start a transaction with the database
		database.beginTransaction();
		// Every read and write below goes through the same database handle, so if anything throws
		// before setTransactionSuccessful, endTransaction rolls the whole move back.
		try {
		
			List<BaseModel> models = formModel.get(ACTIVITIES);
			String formMoveToDate = formModel.get(MOVE_TO_DATE);
			
			Integer moveToWeekDayId = TrainingProgramUtils.getWeekDayIdFromDescription(this, formMoveToDate);
			// The id from the spinner label is passed through getWeekDayOffsetDayId, and that
			// result is used for both the lookup and the update.
			Integer actualMoveToWeekDayId = getWeekDayOffsetDayId(moveToWeekDayId);
			List<Activity> activitiesOfTheDay = trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(weekTemplateId, actualMoveToWeekDayId, database);
			//Check if there is the No Training activity record in the DB, and delete it if found
			for ( Activity activity : activitiesOfTheDay ) {
				// This removes the target day's no-training record, so the day does not list one
				// next to the activities moved in.
				if (ActivityType.isNoTraining(activity.getType())) {
					trainingProgramDao.deleteActivity(activity.getId(), database);
				}
			}
			// The count starts at the number of listed models and drops by one for each checked
			// one. For example, 3 listed and 3 checked gives 0, so a placeholder is added; with 2
			// checked it ends at 1 and nothing is added.
			int countActivitiesLeft = models.size();
			for (BaseModel model : models) {
				Integer activityId = model.<Integer>getId();
				Boolean move = model.get(MOVE, Boolean.valueOf(false));
				if ( move ) {
					trainingProgramDao.updateWeekDayId(activityId, actualMoveToWeekDayId, database);
					countActivitiesLeft = countActivitiesLeft - 1;
				}
			}		
			if ( countActivitiesLeft == 0 ) {
				// The no-training placeholder has empty metric and imperial descriptions and goes
				// on the source weekDayId taken from the extras, which is not passed through the
				// offset mapping.
				Activity activity = new Activity();
				activity.setType(ActivityType.NO_TRAINING.getType());
				activity.setCompleted(false);
				activity.setDescriptionMetric("");
				activity.setDescriptionImperial("");
				activity.setWeekTemplateId(weekTemplateId);
				activity.setWeekDayId(weekDayId);
				this.trainingProgramDao.insertActivity(activity, database);
			} 
			// Marks the transaction to commit before the toast is shown.
			database.setTransactionSuccessful();
			Toast.makeText(this, au.com.ixmelix.android.megathlon.common.R.string.training_session_activity_moved, Toast.LENGTH_SHORT).show();


		} finally {
			// end the transaction and close the database
			database.endTransaction();
			// These steps run whether or not the transaction succeeded, so the handle is always
			// closed and the widgets are refreshed.
			database.close();
			Log.i(TAG, "Move activity committed successfully.");
			
			WidgetUpdater.updateMyWidgets(this, null);
		
		}

		// Reached only when no exception escapes the try block.
		finish();

	}
}
