/*
 * Maps activity type strings to icons, colours and localised names, and turns activities and
 * durations into display text. Each mapper compares the string against the ActivityType codes in
 * turn and throws IllegalArgumentException when none match, so a null or unknown type never falls
 * back to a default. The summary builder prints distance and duration as localised text. When both
 * distance and time are positive and the shared preference allows it, it also appends a speed from
 * SpeedService. The two converters move between millisecond counts and hour/minute/second
 * durations, using the same rule the summary builder uses for adding up time.
 */
package au.com.ixmelix.android.triathlon.free.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.service.SpeedService;

public class ActivityUtils {

	/**
	 * Only static helpers live here, so instances cannot be created.
	 */
	private ActivityUtils() {
	}
	
	/**
	 * @param activityType
	 * @return The image drawable for the given activity type.
	 */
	public static Drawable getDrawable(Context context, String activityType) {
		// The id comes from getImageResource, so an unknown type throws before any resource lookup
		// happens.
		return context.getResources().getDrawable(getImageResource(context, activityType));
	}
	
	/**
	 * @param activityType
	 * @return the resource id of the image
	 */
	public static int getImageResource(Context context, String activityType) {
		// This starting value is never returned as a fallback, because every branch below either
		// assigns a resource or throws.
		int resource = R.drawable.run_painted;

		if (ActivityType.RUN.getType().equals(activityType)) {
			resource = R.drawable.run_painted;
		}
		else if( ActivityType.BIKE.getType().equals(activityType) ) {
			resource = R.drawable.cycle_painted;
		}
		else if( ActivityType.SWIM.getType().equals(activityType) ) {
			resource = R.drawable.swim_painted;
		}
		else if( ActivityType.WEIGHTS.getType().equals(activityType) ) {
			resource = R.drawable.weights_painted;
		}
		else if( ActivityType.OTHERS.getType().equals(activityType) || ActivityType.TRANSITION_1.getType()
				.equals(activityType) || ActivityType.TRANSITION_2.getType().equals(activityType) || ActivityType.TRIATHLON_DAY.getType().equals(
						activityType) ) {
			// Transitions and race days share the generic icon with OTHERS. NO_TRAINING has no
			// case here, so it reaches the throw even though getTypeDescription accepts it.
			resource = R.drawable.others_icon;
		}
		else if( ActivityType.INJURY.getType().equals(activityType) ) {
			resource = R.drawable.injury_icon;
		}
		else{
			// A null type also ends up here, because equals(null) is false for every code.
			throw new IllegalArgumentException(String.format("Non matching type found for [%s].", activityType));
		}

		return resource;
	}
	
	/**
	 * Gets the description of an activity type.
	 * @param activityType
	 * @return
	 */
	public static String getTypeDescription(Context context, String activityType) {
		// This is only a placeholder: each path below overwrites it or throws.
		String description = "Run";

		if (ActivityType.RUN.getType().equals(activityType)) {
			description = context.getString(R.string.run);
		} 
		else if( ActivityType.BIKE.getType().equals(activityType) ){
			description = context.getString(R.string.cycle);
		}
		else if( ActivityType.SWIM.getType().equals(activityType) ){
			description = context.getString(R.string.swim);
		}
		else if( ActivityType.WEIGHTS.getType().equals(activityType) ){
			description = context.getString(R.string.weights);
		}
		else if( ActivityType.NO_TRAINING.getType().equals(activityType) ){
			description = context.getString(R.string.no_training_day);
		}
		else if( ActivityType.TRIATHLON_DAY.getType().equals(activityType) ){
			description = context.getString(R.string.triathlon_day);
		}
		else if( ActivityType.OTHERS.getType().equals(activityType) ){
			description = context.getString(R.string.others);
		}
		else if( ActivityType.INJURY.getType().equals(activityType) ){
			description = context.getString(R.string.injury);
		}
		else if( ActivityType.TRANSITION_1.getType().equals(activityType) ){
			description = context.getString(R.string.transition_1);
		}
		else if( ActivityType.TRANSITION_2.getType().equals(activityType) ){
			description = context.getString(R.string.transition_2);
		}
		else{
			// Unlike the icon and colour mappers, this one accepts NO_TRAINING above. Anything
			// else, including null, fails here.
			throw new IllegalArgumentException(String.format("Non matching type found for [%s].", activityType));
		}
		
		return description;
	}
	
	/**
	 * @param activityType
	 * @return The color drawable for the given activity type.
	 */
	public static Drawable getColorDrawable(Context context, String activityType) {
		// getDrawable on a colour resource id gives a drawable filled with that colour. Unknown
		// types throw in getColorResource before the lookup.
		return context.getResources().getDrawable(getColorResource(context, activityType));
	}

	/**
	 * Gets the appropriate color for the activity type.
	 * @param activityType
	 * @return
	 */
	public static int getColorResource(Context context, String activityType) {
		//Current default value
		int resource = R.color.run_color;

		if (ActivityType.RUN.getType().equals(activityType)) {
			resource = R.color.run_color;
		}
		else if( ActivityType.BIKE.getType().equals(activityType) ) {
			resource = R.color.cycle_color;
		}
		else if( ActivityType.SWIM.getType().equals(activityType) ) {
			resource = R.color.swim_color;
		}
		else if( ActivityType.WEIGHTS.getType().equals(activityType) ) {
			resource = R.color.white;
		}
		else if( ActivityType.OTHERS.getType().equals(activityType) || ActivityType.TRANSITION_1.getType()
				.equals(activityType) || ActivityType.TRANSITION_2.getType().equals(activityType) || ActivityType.TRIATHLON_DAY.getType().equals(
						activityType) ){
			// Uses the same grouping as the icon mapper: transitions and race days reuse the
			// OTHERS colour.
			resource = R.color.blue;
		}
		else if( ActivityType.INJURY.getType().equals(activityType) ){
		        resource = R.color.yellow;
		}
		else {
			throw new IllegalArgumentException(String.format("Non matching type found for [%s].", activityType));
		}
		
		return resource;
	}
	
	/**
	 * Builds an activity summary string out of an activity.
	 * @param activity
	 * @return
	 */
	public static String buildActivitySummary(Activity activity, Context context) {
		// Unpacks the activity and delegates, so both overloads produce identical text for
		// identical values. A null activity throws here.
		ActivityDuration duration = activity.getDuration();
		Double distance = activity.getDistance();
		String activityType = activity.getType();
		String measurementUnitId = activity.getDistanceUnit();

		return buildActivitySummary(duration, distance, activityType, measurementUnitId, context);
	}
	
	/**
	 * Builds an activity summary string.
	 * 
	 * @param duration
	 * @param distance
	 * @param activityType
	 * @param measurementUnitId
	 * @return
	 */
	public static String buildActivitySummary(ActivityDuration duration, Double distance, String activityType, String measurementUnitId, Context context) {
	    StringBuffer activitySummary = new StringBuffer();
		
	    // Distance is shown only when it is positive and a unit is given. Any unit id other than
	    // the KMS name gets the miles label. Example: 10.25 with KMS becomes "10.3 " followed by
	    // the kms string and a space, because %.1f rounds to one decimal.
	    if( distance != null && distance > 0.0 && measurementUnitId != null ){
		    String measurementUnitType = measurementUnitId.equals(MeasurementUnitEnum.KMS.name()) ? context.getString(R.string.kms) + " " : context.getString(R.string.miles) + " ";
		    
		    activitySummary.append(String.format("%.1f %s", distance, measurementUnitType));
	    }

		// Time is added up from the same parts that are printed, so the speed below uses exactly
		// the duration shown.
		long durationInMillis = 0;
		String durationString = "";
		
		//Builds a duration text out of the hours, minutes and seconds
		if( duration != null ){
		    // Null or non-positive parts are skipped in both the text and the millis. Example: 1
		    // h, 0 min, 30 s prints the hours part and the seconds part, with no minutes.
		    if( duration.getHour() != null && duration.getHour() > 0 ){
			durationString = durationString + duration.getHour() + context.getString(R.string.hours) + " ";
			durationInMillis = durationInMillis + DateUtils.getTimeMillisFromHours(duration.getHour());
		    }	
		    
		    if( duration.getMinute() != null && duration.getMinute() > 0 ){
			durationString = durationString + duration.getMinute() + context.getString(R.string.minutes) + " ";
			durationInMillis = durationInMillis + DateUtils.getTimeMillisFromMinutes(duration.getMinute());
		    }
		    
		    if( duration.getSecond() != null && duration.getSecond() > 0 ){
			// Unlike hours and minutes, the seconds part gets no trailing space.
			durationString = durationString + duration.getSecond() + context.getString(R.string.seconds);
			durationInMillis = durationInMillis + DateUtils.getTimeMillisFromSeconds(duration.getSecond());
		    }		
		    
		    // The "in" prefix is added only if at least one part was printed, so an all-zero
		    // duration adds nothing.
		    if(StringUtils.isNotBlank(durationString)){
			activitySummary.append(context.getString(R.string.in) + " ");
			activitySummary.append(durationString);
		    }
		}
		
		// Both values must be positive, so speed is never requested for zero distance or zero
		// time. A duration-only summary, such as the one built from event totals with a null
		// distance, stops here.
		if(distance != null && distance > 0.0 && durationInMillis > 0){
		    
		    //Check preference to add activity speed
		    SharedPreferences applicationSharedPreferences = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		    // When the preference is missing it defaults to true, so speed shows until the user
		    // turns it off.
		    boolean showActivitySpeed = applicationSharedPreferences.getBoolean(Constants.SHOW_ACTIVITY_SPEED, Boolean.TRUE);
		    
		    if(showActivitySpeed){
			String activitySpeed = SpeedService.calculate(measurementUnitId, 
				  				      ActivityType.getByType(activityType), 
				  				      distance, 
				  				      durationInMillis);
			
			// The speed text goes in parentheses after the duration text.
			activitySummary.append(" (" + activitySpeed + ")");
		    }
		}
		
		return activitySummary.toString();
	}
	
	/**
	 * Gets a human readable activity description.
	 * @param measurementUnitId
	 * @param activity
	 * @return
	 */
	public static String getActivityDescription(String measurementUnitId, Activity activity) {
		String description = "";

		// The text depends on the requested unit. A null activity throws here.
		description = activity.getDescription(measurementUnitId);
		if( StringUtils.isBlank(description) ){
			description = "";
		}
		else{
			//Cut everything from <br> into an html string
			int breakIndex = description.indexOf("<br>");
			// Keeps only the text before the first <br>. The > 0 test means a <br> at the very
			// start is not cut. Example: "Easy run<br>5 km" becomes "Easy run".
			description = breakIndex > 0 ? description.substring(0, breakIndex) : description;
			
			//Remove all remaining html info from description
			Spanned htmlSpanned = Html.fromHtml(description);
			// Html.fromHtml drops the remaining tags and decodes entities, leaving plain text.
			description = htmlSpanned.toString();
		}
		
		return description;
	}
	
	/**
	 * Converts a millis value into an activity duration, or null if it is not positive.
	 * @param durationInMillis
	 * @return
	 */
	public static ActivityDuration convertMillisToDuration(long durationInMillis){
		ActivityDuration duration = null;
		
		// Zero or negative millis give null rather than an all-zero duration, so callers must
		// handle null.
		if( durationInMillis <= 0 ){
			duration = null;
		}
		else{
			// intValue() drops any fraction. Whole hours are then subtracted so the remainder
			// carries into minutes, then seconds.
			Integer hours = DateUtils.getHours(durationInMillis).intValue();
			long remainingInMillis = durationInMillis - DateUtils.getTimeMillisFromHours(hours);

			Integer minutes = DateUtils.getMinutes(remainingInMillis).intValue();
			remainingInMillis = remainingInMillis - DateUtils.getTimeMillisFromMinutes(minutes);
			
			// Anything under a whole second is lost by intValue below, so a round trip through
			// convertDurationToMillis can come back shorter. For example, if 3,500 ms remain, only
			// 3 seconds are kept.
			Double seconds = DateUtils.getSeconds(remainingInMillis);
			
			duration = new ActivityDuration(hours, minutes, seconds.intValue());
		}
		
		return duration;
	}
	
	/**
	 * Returns the millis value for a given activity duration.
	 * @param duration
	 * @return
	 */
	public static long convertDurationToMillis(ActivityDuration duration){
		// A null duration gives 0, and null or non-positive parts are skipped, matching how
		// buildActivitySummary adds up time.
		Long newDurationInMillis = 0L;
		
		if( duration != null ){
			//Adds hours if available
			Integer hours = duration.getHour();
			if( hours != null && hours > 0 ){
				newDurationInMillis = newDurationInMillis + DateUtils.getTimeMillisFromHours(hours);
			}
			
			//Adds minutes if available
			Integer minutes = duration.getMinute();
			if( minutes != null && minutes > 0 ){
				newDurationInMillis = newDurationInMillis + DateUtils.getTimeMillisFromMinutes(minutes);
			}
			
			//Adds seconds if available
			Integer seconds = duration.getSecond();
			if( seconds != null && seconds > 0 ){
				newDurationInMillis = newDurationInMillis + DateUtils.getTimeMillisFromSeconds(seconds);
			}
		}
		// The boxed Long is unboxed on return. An empty duration gives 0, which
		// convertMillisToDuration turns back into null.
		return newDurationInMillis;
	}
}
