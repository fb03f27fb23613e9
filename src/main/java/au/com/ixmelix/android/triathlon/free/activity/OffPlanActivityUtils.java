package au.com.ixmelix.android.triathlon.free.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;

/**
 * Static helpers that show activities and events on calendar-like screens.
 */
public final class OffPlanActivityUtils {

	private OffPlanActivityUtils() {
	}
	
	/**
	 * Creates a new view to display the details of an activity or an event.
	 */
	public static View createDescriptionView(Context context, CalendarEvent event){
		// A new view is built on every call, so each caller gets its own view to add to its
		// layout.
		TextView detailsTextView = new TextView(context);
		
		// Anything that is neither an activity nor an event gets an empty TextView so callers
		// always receive a view.
		if( event instanceof Activity ){
			Activity activity = (Activity)event;
			setUpDescription(detailsTextView, ActivityUtils.buildActivitySummary(activity, context), ActivityUtils.getDrawable(context, activity.getType()));
		}
		else if( event instanceof Event ){
			Event calendarEvent = (Event)event;
			String eventSummary = calendarEvent.getName();
			// The result is added once the event has actual results.
			EventResult actualResult = calendarEvent.getEventResultByType(EventResultType.ACTUAL);
			if( actualResult != null ){
				// Without an actual result, only the event name is shown.
				eventSummary = eventSummary + ": " + EventUtils.buildEventResultSummary(context, actualResult);
			}
			// An event has no activity type of its own, so it takes the triathlon day icon.
			setUpDescription(detailsTextView, eventSummary, ActivityUtils.getDrawable(context, ActivityType.TRIATHLON_DAY.getType()));
		}
		
		return detailsTextView;
	}
	
	private static void setUpDescription(TextView detailsTextView, String summary, Drawable icon) {
		detailsTextView.setGravity(Gravity.CENTER_VERTICAL);
		// FILL_PARENT spans the parent's width so every row starts its icon at the left edge. The
		// height follows the text.
		detailsTextView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		detailsTextView.setText(summary);
		
		//Adds image to TextView;
		detailsTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		// Small gap in pixels between the type icon and the summary text.
		detailsTextView.setCompoundDrawablePadding(2);
	}
}
