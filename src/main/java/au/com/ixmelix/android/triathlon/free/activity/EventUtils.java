package au.com.ixmelix.android.triathlon.free.activity;

import android.content.Context;

import java.util.Map;

import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.service.totalizer.ActivityTotalizerService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.TotalRecord;

/**
 * Helpers for event result summaries.
 */
public class EventUtils {
	
	private EventUtils() {
	}
	
	/**
	 * Builds the event result summary.
	 * 
	 * @param eventResult In order to summarize a eventResult, its legs should be previously populated.
	 * 
	 * @return the eventResult summary.
	 */
	public static String buildEventResultSummary(Context context, EventResult eventResult ) {
		ActivityTotalizerService activityTotalizerService = new ActivityTotalizerService(context);
		
		//Get eventResult legs totals
		Map<String, ?> eventResultLegsTotals = activityTotalizerService.totalize(eventResult.getEventResultLegs());

		// Assumes the totalizer always includes a general total entry; if it is missing, reading
		// its duration throws.
		TotalRecord generalTotal = (TotalRecord) eventResultLegsTotals.get(Constants.GENERAL_TOTAL);
		
		ActivityDuration generalTotalDuration = ActivityUtils.convertMillisToDuration(generalTotal.getDuration());
		// Passing null distance, type and unit gives a summary of the total duration only, with no
		// distance or speed.
		return ActivityUtils.buildActivitySummary(generalTotalDuration, null, null, null, context);
	}
}
