/*
 * Shows the chosen day's training activities as checkbox rows and turns the checked ones into one
 * all-day calendar event. onCreate builds one BaseModel per activity and stores them all under
 * ACTIVITIES in formModel. Each model's change listener rescans that list and enables the export
 * button only while some model has EXPORT set to true. onPositiveAction reads the same list
 * through getActivitiesToExport and picks the event's title and description by how many activities
 * are checked. The activity then finishes.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ixmelix.android.actionbar.NegativePositiveActionBar;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.binding.BaseModel;
import au.com.ixmelix.android.binding.CheckBoxBindingListener;
import au.com.ixmelix.android.binding.ModelChangeEvent;
import au.com.ixmelix.android.binding.ModelChangeListener;
import au.com.ixmelix.android.calendar.CalendarEvent;
import au.com.ixmelix.android.calendar.CalendarService;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.util.ArrayList;
import java.util.List;

public class WeekDayExportToCalendarActivity  extends AbstractWeekDayActivity {

	private static final String TAG = "WeekDayExportToCalendarActivity";
	
	/**
	 * Keys into the BaseModel maps: ACTIVITIES holds the list of per-activity models in formModel,
	 * ACTIVITY holds the Activity in each model, and EXPORT holds its checkbox state.
	 */
	private final String ACTIVITIES = "activities";
	private final String ACTIVITY = "activity";
	private final String EXPORT = "export";
	
	/**
	 * Unit setting passed to Activity.getDescription, both when building the rows and when
	 * building the event text.
	 */
	private String unit;
	
	private NegativePositiveActionBar actionBar;
	private BaseModel formModel = new BaseModel();
	
	private LinearLayout dayContentsLayout;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       this.unit = TrainingProgramUtils.getUnitOfMeasurement(this);
       
       Bundle extra = getIntent().getExtras();
 	   // Bundle.getInt gives 0 when a key is absent, so a missing id turns into 0 rather than
 	   // null; the intent must carry extras or this line fails.
 	   Integer weekTemplateId = extra.getInt("weekTemplateId");
 	   Integer weekDayId = extra.getInt("weekDayId");
       
    	
       actionBar = (NegativePositiveActionBar) findViewById(au.com.ixmelix.android.megathlon.common.R.id.negative_positive_action_bar_id);
 	   // The button starts disabled and is enabled only by the model listener below, once a
 	   // checkbox is ticked.
 	   actionBar.setPositiveActionEnabled(false);
 	   
      actionBar.setPositiveActionCaption(au.com.ixmelix.android.megathlon.common.R.string.export_activity_to_calendar);
      
      List<BaseModel> models = new ArrayList<BaseModel>();
      formModel.set(ACTIVITIES, models);
      
      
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
					Boolean export = model.get(EXPORT, Boolean.valueOf(false));
					if (export) {
						atLeastOneChecked = true;
					}
				}
				actionBar.setPositiveActionEnabled(atLeastOneChecked);
			}
    	});
    	model.set(ACTIVITY, activity);
    	// The model is added before the type check, so a no-training activity also has one; it
    	// gets no checkbox, so its EXPORT is never set and it is never exported.
    	models.add(model);
    	
    	if ( ActivityType.isNoTraining(activity.getType())) {
    		TextView textView = new TextView(this);
    		textView.setText(Html.fromHtml(getString(au.com.ixmelix.android.megathlon.common.R.string.no_training_day)));
    		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    		dayContentsLayout.addView(textView);
    		// A no-training day has nothing to export, so the whole action bar is hidden.
    		actionBar.setVisibility(View.GONE);
    		
    	} else {
    		
    		CheckBox checkBox = new CheckBox(this);
    		checkBox.setOnClickListener(new CheckBoxBindingListener(model, EXPORT));
	    	
	    	ImageView activityTypeImage = new ImageView(this);
	    	activityTypeImage.setImageDrawable(ActivityUtils.getDrawable(this, activity.getType()));
	    	
	    	TextView activityDescriptionText = new TextView(this);
	    	activityDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	activityDescriptionText.setPadding(3, 0, 0, 0);
	    	
	    	String descriptionString = activity.getDescription(unit);
	    	// For a triathlon day the row shows the type's description instead of the activity's
	    	// own text.
	    	if (ActivityType.isTriathlonDay(activity.getType())) {
	    		descriptionString = ActivityUtils.getTypeDescription(this, activity.getType());
	    	}
	    	if ( StringUtils.isBlank(descriptionString) ) {
	    		descriptionString = getString(au.com.ixmelix.android.megathlon.common.R.string.no_description_found);
	    	}
	    	// Only the text before the first "<br>" is shown. For example, "Run 5 km<br>easy pace"
	    	// shows "Run 5 km". The test is > 0, so a string that starts with "<br>" is kept
	    	// whole.
	    	int firstLineBreak = descriptionString.indexOf("<br>");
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
       
     
    }
    
	    
    /**
     * Supplies the layout that holds the action bar and the day_contents container looked up in
     * onCreate.
     */
    protected void contentView() {
    	setContentView(au.com.ixmelix.android.megathlon.common.R.layout.week_day_export_to_calendar_activity_screen);
   	}
    
	@Override
	public void onPositiveAction(View view) {
		List<BaseModel> activitiesToExport = getActivitiesToExport();

		CalendarService calendarService = new CalendarService();
		CalendarEvent calendarEvent = new CalendarEvent();
		// The begin and end are the same instant from the inherited calendar, so the event covers
		// that single day.
		calendarEvent.setAllDay(true);
		calendarEvent.setBegin(this.calendar.getTime());
		calendarEvent.setEnd(this.calendar.getTime());
		
		switch (activitiesToExport.size()) {
			// Only reached if the button is pressed with nothing checked; a toast is shown and the
			// activity still finishes below.
			case 0: 
				Log.d(TAG, "No activities to export");
				Toast.makeText(this, au.com.ixmelix.android.megathlon.common.R.string.no_activities_selected_to_export, Toast.LENGTH_LONG).show();
				
				break;
			case 1: 
				Log.d(TAG, "One activity to export");
				Activity activity = activitiesToExport.get(0).<Activity>get(ACTIVITY);
				String description = activity.getDescription(unit);
				int firstLineBreak = description.indexOf("<br>");
				
				// Same split as the row text: the title is "<type> - <text before <br>>", and the
				// description is the rest, starting at "<br>", rendered by Html.fromHtml.
				if (firstLineBreak > 0) {
					calendarEvent.setTitle(ActivityUtils.getTypeDescription(this, activity.getType()) + " - " + Html.fromHtml(description.substring(0, firstLineBreak)).toString());
					calendarEvent.setDescription(Html.fromHtml(description.substring(firstLineBreak, description.length())).toString());
				} else {
					// With no "<br>", a triathlon day uses just the type description as title, and
					// any other type appends its full description; the event description is left
					// empty.
					if (ActivityType.isTriathlonDay(activity.getType())) {
						calendarEvent.setTitle(ActivityUtils.getTypeDescription(this, activity.getType()));
					} else {
						calendarEvent.setTitle(ActivityUtils.getTypeDescription(this, activity.getType()) + " - " + Html.fromHtml(description).toString());
					}
					calendarEvent.setDescription("");
				}
				calendarService.create(this, calendarEvent);
				
				break;
			default:
				Log.d(TAG, "Many activities to export");
				
				StringBuffer sb = new StringBuffer();
				
				// i is used only so that "\n" goes between lines and not before the first. Each
				// line is "<type> - <full description>", with no "<br>" split here.
				int i = 0;
				for ( BaseModel model : activitiesToExport ) {
					if ( i > 0 ) {
						sb.append("\n");
					}
					activity = model.<Activity>get(ACTIVITY);
					sb.append(ActivityUtils.getTypeDescription(this, activity.getType())).append(" - ").append(Html.fromHtml(activity.getDescription(unit)).toString());
					i++;
				}
				// With several activities, the title is a fixed string and every activity goes in
				// the description.
				calendarEvent.setTitle(getString(au.com.ixmelix.android.megathlon.common.R.string.today_training));
				calendarEvent.setDescription(sb.toString());
				calendarService.create(this, calendarEvent);
				
				break;
				
		}

		// Runs after every case, including the empty one.
		finish();

	}

	/**
	 * Returns the checked models in the order of the day's list; a model with no EXPORT value
	 * counts as unchecked.
	 */
	private List<BaseModel> getActivitiesToExport() {
		List<BaseModel> activitiesToExport = new ArrayList<BaseModel>();
		List<BaseModel> models = formModel.get(ACTIVITIES);
		for ( BaseModel model : models ) {
			Boolean export = model.get(EXPORT, Boolean.valueOf(false));
			if (export) {
				activitiesToExport.add(model);
			}
		}
		return activitiesToExport;
	}

   
}
