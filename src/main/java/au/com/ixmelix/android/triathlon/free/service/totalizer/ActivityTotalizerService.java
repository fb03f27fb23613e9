package au.com.ixmelix.android.triathlon.free.service.totalizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ixmelix.android.activity.utils.TextViewUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultLeg;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.DistanceUnitService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ActivityTotalizerService provides methods for weekly summary functionality.
 * 
 * */
public class ActivityTotalizerService {

	private static final String TAG = "ActivityTotalizerService";

	/**
	 * These types are never counted in the totals: rest days and Triathlon Day markers carry no
	 * workout, and transitions are left out of the per-sport figures.
	 */
	private static List<String> ACTIVITY_TYPE_EXCLUSIONS = Arrays.asList(
			ActivityType.NO_TRAINING.getType(),
			ActivityType.TRIATHLON_DAY.getType(),
			ActivityType.TRANSITION_1.getType(),
			ActivityType.TRANSITION_2.getType());

	private String preferredUnit;

	private DistanceUnitService distanceUnitService;

	public ActivityTotalizerService(Context context) {
		preferredUnit = TrainingProgramUtils.getUnitOfMeasurement(context);

		this.distanceUnitService = new DistanceUnitService();
	}

	/**
	 * Calculates totals of Activity based on activityType (using a
	 * TotalRecord) The results are then packed into a Map.
	 * */
	public Map<String, TotalRecord> totalize(List<?> events) {

		Map<String, TotalRecord> totalizeMap = new HashMap<String, TotalRecord>();

		TotalRecord generalTotal = new TotalRecord();

		Activity activity;

		// Items may be Activities, EventResultLegs or Events; anything else is ignored, and a
		// Triathlon Day activity is counted through the legs of its event instead of as an
		// activity.
		for (Object event : events) {

			if (event instanceof Activity) {
				activity = (Activity) event;

				if (ActivityType.isTriathlonDay(activity.getType())) {
					processTriathlonDayEvent(activity.getEvent(), totalizeMap,
							generalTotal);
				} else {
					processActivity(activity, totalizeMap, generalTotal);
				}
			}

			if (event instanceof EventResultLeg) {
				processEventResultLeg(event, totalizeMap, generalTotal);
			}

			if (event instanceof Event) {
				processTriathlonDayEvent((Event) event, totalizeMap,
						generalTotal);
			}

		}

		// Store the general totals in the map
		totalizeMap.put("generalTotal", generalTotal);

		return totalizeMap;
	}

	/**
	 * Processes the EventResultLeg(s) of the actual EventResult of the given
	 * Event.
	 * */
	private void processTriathlonDayEvent(Event event,
			Map<String, TotalRecord> totalizeMap, TotalRecord generalTotal) {
		if (event != null) {
			EventResult actualEventResult = event
					.getEventResultByType(EventResultType.ACTUAL);

			if (actualEventResult != null) {
				List<EventResultLeg> legs = actualEventResult
						.getEventResultLegs();

				for (EventResultLeg leg : legs) {
					processEventResultLeg(leg, totalizeMap, generalTotal);
				}
			}
		}
	}

	/**
	 * Processes a standard Workout Activity total.
	 * */
	private void processActivity(Activity activity,
			Map<String, TotalRecord> totalizeMap, TotalRecord generalTotal) {

		String activityTypeKey = activity.getType();

		// Exclude certain Activity types and Activity(s) not completed
		if (!ACTIVITY_TYPE_EXCLUSIONS.contains(activityTypeKey) && activity.getCompleted()) {

			// Check to see if there is a TotalRecord stored for this
			// activity type
			TotalRecord totalRecord = totalizeMap
					.get(activityTypeKey);

			// If there is no TotalRecord stored for this activity type
			// then create a new one
			if (totalRecord == null) {
				totalRecord = new TotalRecord();
				totalizeMap.put(activityTypeKey, totalRecord);
			}

			// If the distance unit has not been set then set it to the preferred
			// unit
			if (totalRecord.getDistanceUnit() == null) {
				// The record takes the user's preferred unit the first time it is seen, and every
				// later distance is converted to it before being added.
				totalRecord.setDistanceUnit(MeasurementUnitEnum
						.valueOf(preferredUnit));
			}

			// Add the distance
			if (activity.getDistance() != null) {
				String activityDistanceUnit = null;

				if (activity.getDistanceUnit() == null) {
					activityDistanceUnit = preferredUnit;
				} else {
					activityDistanceUnit = activity.getDistanceUnit();
				}

				Double distance = distanceUnitService.convertToUnit(activity
						.getDistance(), activityDistanceUnit, totalRecord
						.getDistanceUnit().name());

				// This assumes the record starts with a non-null distance, so the first addition
				// sums onto its starting value.
				distance = distance + totalRecord.getDistance();

				totalRecord.setDistance(distance);
			}

			// Add the duration
			if (activity.getDuration() != null) {
				Long duration = totalRecord.getDuration();
				// Convert ActivityDuration to millis
				long durationMs = ActivityUtils.convertDurationToMillis(activity
						.getDuration());
				// Durations are summed in milliseconds; for example 1h and 30min give 5,400,000
				// ms.
				duration = duration + durationMs;

				totalRecord.setDuration(duration);

				// Increment the general totals duration
				generalTotal.setDuration(generalTotal.getDuration()
						+ durationMs);
			}

			// Increment the number of workouts to reflect the fact we have
			// encountered another Activity that contributes to the duration
			totalRecord.incrementNumberOfSessions();

			generalTotal.incrementNumberOfSessions();
		}
	}

	/**
	 * Processes EventResultLeg(s) and adds the results to the totals.
	 * */
	private void processEventResultLeg(Object event,
			Map<String, TotalRecord> totalizeMap, TotalRecord generalTotal) {
		// The cast throws ClassCastException if the caller passes anything other than an
		// EventResultLeg.
		EventResultLeg leg = (EventResultLeg) event;

		// Get the type of the leg as a string for determining which leg was
		// recorded
		String activityType = leg.getActivityType().getType();

		// Exclude certain activity types
		if (!ACTIVITY_TYPE_EXCLUSIONS.contains(activityType)) {

			TotalRecord totalRecord = totalizeMap
					.get(activityType);

			// If there is no TotalRecord stored for this activity type then
			// create a new one
			if (totalRecord == null) {
				totalRecord = new TotalRecord();
				totalizeMap.put(activityType, totalRecord);
			}

			// If the distance unit has not been set on the record then set it to the
			// user's preferred unit
			if (totalRecord.getDistanceUnit() == null) {
				totalRecord.setDistanceUnit(MeasurementUnitEnum
						.valueOf(preferredUnit));
			}

			// Add the distance
			if (leg.getDistance() != null) {

				String distanceUnit = null;

				// If the leg itself doesn't have a unit then use the user's
				// preferred unit
				if (leg.getDistanceUnit() == null) {
					distanceUnit = preferredUnit;
				} else {
					distanceUnit = leg.getDistanceUnit();
				}

				Double distance = distanceUnitService.convertToUnit(
						leg.getDistance(), distanceUnit, totalRecord
								.getDistanceUnit().name());

				distance = distance + totalRecord.getDistance();

				totalRecord.setDistance(distance);
			}

			// Add the duration
			if (leg.getDuration() != null) {
				Long duration = totalRecord.getDuration();
				// Convert ActivityDuration to millis
				long durationMs = ActivityUtils.convertDurationToMillis(leg
						.getDuration());
				duration = duration + durationMs;

				totalRecord.setDuration(duration);

				// Increment the global total duration as well
				generalTotal.setDuration(generalTotal.getDuration()
						+ durationMs);
			}

			// Increment the number of events to reflect the fact we have
			// encountered
			// another event that contributes to the duration
			totalRecord.incrementNumberOfSessions();

			generalTotal.incrementNumberOfSessions();
		}
	}

	/**
	 * Builds a view containing a summary of all activities for the week.
	 * */
	public void addTotalRecord(android.app.Activity activity, int resId,
			Map<String, TotalRecord> totalizeMap, DisplayMode displayMode) {

		LinearLayout contents = (LinearLayout) activity.findViewById(resId);

		// The map must hold the "generalTotal" entry that totalize always adds, or this throws on
		// a null record.
		TotalRecord generalTotal = totalizeMap
				.get("generalTotal");

		if (generalTotal.getNumberOfSessions() == 0) {
			contents.setVisibility(View.GONE);
		} else {

			if (contents.getVisibility() != View.VISIBLE) {
				contents.setVisibility(View.VISIBLE);
			}

			// Old rows are cleared first so repeated calls do not stack duplicate summaries.
			contents.removeAllViews();

			if (DisplayMode.BASIC.equals(displayMode)) {
				buildBasicWeeklySummary(activity, contents, totalizeMap);
			} else {
				buildGraphicWeeklySummary(activity, contents, totalizeMap);
			}

		}
	}

	/**
	 * Build a basic Weeklysummary which is just associated text.
	 * */
	@SuppressLint("SetTextI18n")
	private void buildBasicWeeklySummary(final android.app.Activity activity,
			LinearLayout contents, Map<String, TotalRecord> totalizeMap) {
		// Add the view that holds the total

		TotalRecord generalTotal = totalizeMap
				.get("generalTotal");

		TextView generalTotalView = new TextView(activity);
		generalTotalView.setPadding(0, 0, 1, 0);
		generalTotalView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ActivityDuration duration = ActivityUtils
				.convertMillisToDuration(generalTotal.getDuration());

		String generalTotalText = ActivityUtils.buildActivitySummary(duration,
				null, null, null, activity);

		String sessionsLabel;

		if (generalTotal.getNumberOfSessions() == 1) {
			sessionsLabel = activity.getString(R.string.session);
		} else {
			sessionsLabel = activity.getString(R.string.sessions);
		}

		generalTotalView.setText(generalTotal.getNumberOfSessions() + " "
				+ sessionsLabel + " " + generalTotalText);

		contents.addView(generalTotalView);

		// Add the line separator
		View lineSeparator = new View(activity);
		lineSeparator.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		lineSeparator.setBackgroundDrawable(activity.getResources().getDrawable(
				R.color.grey));
		contents.addView(lineSeparator);

		// HashMap order is unspecified, so the basic summary lists activity types in no fixed
		// order.
		for (Map.Entry<String, TotalRecord> entry : totalizeMap.entrySet()) {

			String key = entry.getKey();

			if (!"generalTotal".equals(key)) {
				TotalRecord totalRecord = entry.getValue();

				LinearLayout row = new LinearLayout(activity);
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setGravity(Gravity.CENTER_VERTICAL);

				contents.addView(row);

				TextView numberOfSessionsTextView = new TextView(activity);
				numberOfSessionsTextView.setPadding(0, 0, 1, 0);
				numberOfSessionsTextView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

				numberOfSessionsTextView.setText(totalRecord.getNumberOfSessions()
						.toString());

				row.addView(numberOfSessionsTextView);

				TextView summaryTextView = new TextView(activity);
				summaryTextView
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

				Drawable icon = ActivityUtils.getDrawable(activity, key);

				summaryTextView.setCompoundDrawablesWithIntrinsicBounds(icon,
						null, null, null);
				summaryTextView.setCompoundDrawablePadding(2);

				ActivityDuration recordDuration = ActivityUtils
						.convertMillisToDuration(totalRecord.getDuration());

				String distanceUnit = null;

				if (totalRecord.getDistanceUnit() != null) {
					distanceUnit = totalRecord.getDistanceUnit().name();
				}

				String text = ActivityUtils.buildActivitySummary(recordDuration,
						totalRecord.getDistance(), key, distanceUnit, activity);

				summaryTextView.setText(text);

				row.addView(summaryTextView);
			}
		}
	}

	/**
	 * Build a basic WeeklySummary which includes distinct bars and colours.
	 * 
	 * @param activity
	 *            The Activity that provides context.
	 * @param contents
	 *            The LinearLayout to populate.
	 * @param totalizeMap
	 *            The totals to be used in calculating the different visual
	 *            elements of the graphic.
	 * */
	private void buildGraphicWeeklySummary(android.app.Activity activity,
			LinearLayout contents, Map<String, TotalRecord> totalizeMap) {
		// Check to see if there is a total number of durations
		// present
		TotalRecord generalTotal = totalizeMap
				.get("generalTotal");

		// Save for later when we need to calculate the percentage each bar
		// should show
		Long totalDuration = generalTotal.getDuration();

		// Add the general total to the top row
		contents.addView(populateRow(activity, generalTotal, "generalTotal",
				1.0f));

		// Sort all the entries and then populate them into the container for the
		// date.
		List<WeeklySummaryItem> weeklySummaryItems = new ArrayList<WeeklySummaryItem>();

		for (Map.Entry<String, TotalRecord> entry : totalizeMap.entrySet()) {
			// Get the activity type encapsulated in the key of the Entry
			// object
			String activityType = entry.getKey();

			TotalRecord totalRecord = entry.getValue();

			if (!"generalTotal".equals(activityType)) {
				weeklySummaryItems.add(new WeeklySummaryItem(activityType,
						totalRecord));
			}
		}

		// Sorting relies on WeeklySummaryItem's own ordering, which gives the graphic a stable row
		// order.
		Collections.sort(weeklySummaryItems);

		for (WeeklySummaryItem weeklySummaryItem : weeklySummaryItems) {
			String activityType = weeklySummaryItem.getActivityType();

			TotalRecord totalRecord = weeklySummaryItem.getTotalRecord();

			Long activityDuration = totalRecord.getDuration();

			float percentage = 0.0f;

			// A zero or missing duration gives a share of 0, which also avoids dividing by zero.
			if (activityDuration == null || activityDuration == 0
					|| totalDuration == null || totalDuration == 0) {
				percentage = 0.0f;

				Log
						.d(TAG, String.format(
								"Populating row [activityType=%s, percentage=0]",
								activityType));
			} else {
				// Each bar shows the type's share of the total time; 30 min out of 2 h gives 0.25.
				percentage = (float) activityDuration
						/ (float) totalDuration;

				Log
						.d(
								TAG,
								String
										.format(
												"Populating row [activityType=%s, activityDuration=%s, totalDuration=%s, percentage=%s]",
												activityType, activityDuration,
												totalDuration, percentage));
			}

			contents.addView(populateRow(activity, totalRecord, activityType,
					percentage));
		}

	}

	/**
	 * Creates and populates a row with progress bars.
	 * */
	private RelativeLayout populateRow(final android.app.Activity activity,
			TotalRecord totalRecord, final String activityType, float percentage) {
		RelativeLayout row = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.weekly_summary_with_bars_row, null);

		TextView numberOfSessionsTextView = (TextView) row.findViewById(R.id.number_of_sessions_text_view);

		Drawable icon = null;

		if ("generalTotal".equals(activityType)) {
			icon = activity.getResources().getDrawable(
					R.drawable.all_activities_icon);
		} else {
			icon = ActivityUtils.getDrawable(activity, activityType);
		}

		numberOfSessionsTextView
				.setText(totalRecord.getNumberOfSessions().toString());

		numberOfSessionsTextView.setCompoundDrawablesWithIntrinsicBounds(null,
				null, icon, null);
		numberOfSessionsTextView.setCompoundDrawablePadding(2);

		ActivityDuration duration = ActivityUtils
				.convertMillisToDuration(totalRecord.getDuration());

		String distanceUnit = null;

		if (totalRecord.getDistanceUnit() != null) {
			distanceUnit = totalRecord.getDistanceUnit().name();
		}

		String text = ActivityUtils.buildActivitySummary(duration,
				totalRecord.getDistance(), activityType, distanceUnit, activity);

		TextViewUtils.setText(row, R.id.summary_text_view, text);

		// Set up the visible part of the bar
		View visibleBarView = row.findViewById(R.id.visible_bar_view);

		Drawable colorDrawable = null;

		if ("generalTotal".equals(activityType)) {
			colorDrawable = activity.getResources().getDrawable(R.color.black);
		} else {
			colorDrawable = ActivityUtils.getColorDrawable(activity,
					activityType);
		}

		visibleBarView.setBackgroundDrawable(colorDrawable);

		// Both views are wrap_content, so each first asks for the whole row and the overflow is
		// taken back by weight: the coloured part (weight 1 - percentage) keeps percentage of the
		// width and the hidden part the rest; at 0.25 they take 25% and 75%.
		visibleBarView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 8, 1.0f - percentage));

		// Set up the hidden part of the bar
		View notVisibleBarView = row.findViewById(R.id.not_visible_bar_view);

		notVisibleBarView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 8, percentage));
		return row;
	}

}
