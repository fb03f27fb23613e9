package au.com.ixmelix.android.triathlon.free.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetricType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;

import java.math.BigDecimal;

/**
 * Static helpers for body metric icons, summary text and weight unit conversion.
 */
public class BodyMetricUtils {

	private BodyMetricUtils() {
	}
	
	/**
	 * @param bodyMetricType
	 * @return The image drawable for the given body metric type.
	 */
	public static Drawable getDrawable(Context context, String bodyMetricType) {
		return context.getResources().getDrawable(getImageResource(context, bodyMetricType));
	}
	
	/**
	 * Retrieves an image resource for the given type.
	 * @param bodyMetricType
	 * @return
	 */
	public static int getImageResource(Context context, String bodyMetricType) {
		int resource = R.drawable.body_weight_icon;

		if (BodyMetricType.WEIGHT.getType().equals(bodyMetricType)) {
			resource = R.drawable.body_weight_icon;
		}
		else if( BodyMetricType.SLEEP_HOURS.getType().equals(bodyMetricType) ) {
			resource = R.drawable.sleep_icon;
		}
		else {
			// Only WEIGHT and SLEEP_HOURS are mapped; other types and null throw.
			throw new IllegalArgumentException(String.format("Non matching type found for [%s].", bodyMetricType));
		}

		return resource;
	}
	
	/**
	 * Creates a new view to display the details of the event.
	 * @param context
	 * @param event
	 * @return
	 */
	public static View createDescriptionView(Context context, CalendarEvent event){
		TextView detailsTextView;
		
		// Events that are not body metrics get an empty TextView so callers always receive a view.
		if( event instanceof BodyMetric ){
			detailsTextView = new TextView(context);
			detailsTextView.setGravity(Gravity.CENTER_VERTICAL);
			detailsTextView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			BodyMetric bodyMetric = (BodyMetric)event;
			String bodyMetricSummary = BodyMetricUtils.buildBodyMetricSummary(bodyMetric.getDuration(), bodyMetric.getValue(), bodyMetric.getType(), bodyMetric.getValueUnit(), bodyMetric.getComments(), context);		 
			detailsTextView.setText(bodyMetricSummary);
			
			//Adds image to TextView;
			Drawable bodyMetricTypeIcon = BodyMetricUtils.getDrawable(context, bodyMetric.getType());
			detailsTextView.setCompoundDrawablesWithIntrinsicBounds(bodyMetricTypeIcon, null, null, null);
			// Small gap in pixels between the type icon and the summary text.
			detailsTextView.setCompoundDrawablePadding(2);
		}
		else{
			detailsTextView = new TextView(context);
		}
		
		return detailsTextView;
	}
	
	/**
	 * Builds a body metric summary string out of the body metric values.
	 * @param duration
	 * @param value
	 * @param bodyMetricType
	 * @param valueUnitType
	 * @param comments
	 * @return
	 */
	public static String buildBodyMetricSummary(ActivityDuration duration, Double value, String bodyMetricType, String valueUnitType, String comments, Context context) {
		StringBuffer bodyMetricSummary = new StringBuffer();
		
		if( value != null && value > 0.0 && valueUnitType != null ){
			// The KMS unit name is reused to mean kilograms; any other unit is labelled pounds.
			String measurementUnitType = valueUnitType.equals(MeasurementUnitEnum.KMS.name()) ? context.getString(R.string.kilograms) + " " : context.getString(R.string.pounds) + " ";
			
			bodyMetricSummary.append(String.format("%.1f %s", value, measurementUnitType));
		}

		long durationInMillis = 0;
		String durationString = "";
		
		//Builds a duration text out of the hours and minutes
		if( duration != null ){
		    // Only hours and minutes are shown; seconds are ignored for body metrics.
		    if( duration.getHour() != null && duration.getHour() > 0 ){
			durationString = durationString + duration.getHour() + context.getString(R.string.hours) + " ";
			durationInMillis = durationInMillis + DateUtils.getTimeMillisFromHours(duration.getHour());
		    }	
		    
		    if( duration.getMinute() != null && duration.getMinute() > 0 ){
			durationString = durationString + duration.getMinute() + context.getString(R.string.minutes) + " ";
			durationInMillis = durationInMillis + DateUtils.getTimeMillisFromMinutes(duration.getMinute());
		    }
		    
		    if(StringUtils.isNotBlank(durationString)){
			bodyMetricSummary.append(durationString);
		    }
		}
		
		StringBuffer totalSummary = new StringBuffer();

		//Adds numeric value information
		String currentSummary = bodyMetricSummary.toString();
		if(StringUtils.isNotBlank(currentSummary)){
		    totalSummary.append(currentSummary);
		}
		
		//Add comments if available
		if(StringUtils.isNotBlank(comments)){
			// The ". " separator is added only when the earlier text is longer than 5 characters,
			// so a very short value runs straight into the comments.
			if(totalSummary.length() > 5){
				totalSummary.append(". ");
			}
			totalSummary.append(comments);
		}
		
		// Empty input on every part gives an empty string.
		return totalSummary.length() == 0 ? "" : totalSummary.toString();
	}
	
	/**
	 * Converts a value from a unit to another unit
	 * @param value
	 * @param originalUnitType
	 * @return
	 */
	public static Double convertValueUnit(Double value, String originalUnitType){
		// Matches the unit name ignoring case; anything not KMS, including null, is treated as
		// pounds and converted to kilograms.
		return MeasurementUnitEnum.KMS.toString().equalsIgnoreCase(originalUnitType) ? fromKgsToLbs(value) : fromLbsToKgs(value);
	}
	
	/**
	 * Converts a weight value from kgs to lbs.
	 * @param kilograms
	 * @return
	 */
	public static Double fromKgsToLbs(Double kilograms){
	    // For example 70 kg gives about 154.32 lbs. A null value throws NullPointerException.
	    return new BigDecimal(kilograms.doubleValue()).multiply(new BigDecimal(2.20462)).doubleValue();
	}
	   
	/**
	 * Converts a weight value from lbs to kgs.
	 * @param lbs
	 * @return
	 */
	public static Double fromLbsToKgs(Double lbs){
	    // For example 154 lbs gives about 69.85 kg. A null value throws NullPointerException.
	    return new BigDecimal(lbs.doubleValue()).multiply(new BigDecimal(0.453592)).doubleValue();
	}
}
