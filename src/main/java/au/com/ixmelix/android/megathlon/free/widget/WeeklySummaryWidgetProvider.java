/*
 * Renders a home-screen widget that sums up the current week of the first active training program
 * containing today. Refresh requests reach onReceive either as broadcasts carrying this class's
 * own id and data extras, sent by WidgetUpdater, or as standard framework updates, and both end in
 * onUpdateWithData. That method queries the program, its current week and that week's activities
 * once, totals them through ActivityTotalizerService, then builds a RemoteViews for each widget
 * id. buildLayout fills the header text and one row per activity type, and addOnClickIntent makes
 * a tap open either the program or a template screen.
 */
package au.com.ixmelix.android.megathlon.free.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.ResourcesUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.event.CalendarEvent;
import au.com.ixmelix.android.triathlon.free.service.totalizer.ActivityTotalizerService;
import au.com.ixmelix.android.triathlon.free.service.totalizer.TotalRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class WeeklySummaryWidgetProvider extends AppWidgetProvider {

	/**
	 * Extra key for the int array of widget ids; its presence is what makes onReceive treat a
	 * broadcast as a custom refresh rather than passing it to the framework.
	 */
	public static final String WIDGET_ID_KEY = "WeeklySummaryWidgetProviderIds";

	/**
	 * Extra key for an optional Parcelable sent with a custom refresh; onReceive calls
	 * onUpdateWithData instead of onUpdate only when this extra is present.
	 */
	public static final String WIDGET_DATA_KEY = "WeeklySummaryWidgetProviderData";

	private final String TAG = "WeeklySumWidgetProvider";
	/**
	 * Abbreviated weekday, two-digit day and abbreviated month, used for both ends of the week
	 * range in the header.
	 */
	private final String DATE_FORMAT = "EEE dd MMM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts from WidgetUpdater carry the ids under WIDGET_ID_KEY instead of the
		// framework's own extra, so they must be handled here; anything else, such as a system
		// update, goes to super.onReceive, which dispatches to onUpdate.
		if (intent.hasExtra(WIDGET_ID_KEY)) {
			int[] ids = intent.getExtras().getIntArray(WIDGET_ID_KEY);
			if (intent.hasExtra(WIDGET_DATA_KEY)) {
				Parcelable data = intent.getExtras().getParcelable(WIDGET_DATA_KEY);
				onUpdateWithData(context, AppWidgetManager.getInstance(context), ids, data);
			} else {
				this.onUpdate(context, AppWidgetManager.getInstance(context), ids);
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		// Framework-driven updates carry no payload, so null is passed as the data.
		onUpdateWithData(context, appWidgetManager, appWidgetIds, null);
	}

	public void onUpdateWithData(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Object data) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		final Date today = DateUtils.today();
		TrainingProgramDao trainingProgramDao = new TrainingProgramDao(new DatabaseManager(context));
		// Only programs with ACTIVE status whose span includes today are returned; when several
		// match, the first in the DAO's order is the one shown.
		List<TrainingProgram> trainingProgramsInProgress = trainingProgramDao.findTrainingProgramsContainingDate(today,
		        TrainingProgramDao.StatusFilter.ACTIVE);
		ActivityTotalizerService totalizerService = new ActivityTotalizerService(context);
		String debugMessage = String.format("Number of programs found [%s]", trainingProgramsInProgress.size());
		Log.d(TAG, debugMessage);
		TrainingProgram trainingProgram = (trainingProgramsInProgress.isEmpty()) ? null : trainingProgramsInProgress
		        .get(0);

		Week currentWeek = null;
		Map<String, TotalRecord> totals = null;
		// With no program, currentWeek and totals stay null, and buildLayout relies on the null
		// program to skip every use of them.
		if (trainingProgram != null) {
			Log.d(TAG, String.format("Training program to display in widget [id=%s]", trainingProgram.getId()));
			currentWeek = trainingProgramDao.findWeekByTrainingProgramIdAndDateReference(trainingProgram.getId(), today);
			final List<? extends CalendarEvent> activities = trainingProgramDao.findActivitiesByWeekId(currentWeek.getId());
			totals = totalizerService.totalize(activities);
		} else {
			Log.d(TAG, "No training program found to display in widget.");
		}

		// The data is loaded once above, and every widget id gets an identical, freshly built
		// RemoteViews.
		for (int i = 0; i < appWidgetIds.length; i++) {
			final int appWidgetId = appWidgetIds[i];
			final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weekly_summary);
			addOnClickIntent(context, remoteViews, trainingProgram);
			buildLayout(remoteViews, context, trainingProgram, totals, currentWeek);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	private void addOnClickIntent(Context context, RemoteViews remoteViews, TrainingProgram trainingProgram) {
		Intent intent;
		if (trainingProgram != null) {
			intent = new Intent(context, TrainingProgramDetailActivity.class);
			intent.putExtra("id", trainingProgram.getId());
		} else {
			Class<?> trainingProgramTemplateActivityClazz = ResourcesUtils.getClazz("TrainingProgramTemplateActivity",
			        context);
			intent = new Intent(context, trainingProgramTemplateActivityClazz);
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call for the same target activity
		// replaces the extras of the existing PendingIntent, so a tap opens the program id from
		// the most recent refresh.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
	}

	private void buildLayout(RemoteViews remoteViews, Context context, TrainingProgram trainingProgram,
	        Map<String, TotalRecord> totals, Week currentWeek) {
		// Fields are blanked first so that, when no program exists, the widget shows only the
		// message in plan_name, with no dates, week label, rows or total.
		remoteViews.setTextViewText(R.id.from_date, "");
		remoteViews.setTextViewText(R.id.to_date, "");
		remoteViews.setTextViewText(R.id.plan_week, "");
		remoteViews.removeAllViews(R.id.weekly_summary_layout);
		remoteViews.setTextViewText(R.id.general_total, "");

		if (trainingProgram == null) {
			remoteViews.setTextViewText(R.id.plan_name, context.getString(R.string.no_plan_found));
		} else {
			CharSequence formattedFromDate = DateFormat.format(DATE_FORMAT, currentWeek.getStart());
			// The week's end is treated as exclusive, so one day is subtracted to show the last
			// day inside the week; a week ending on the next Monday is shown as ending on Sunday.
			CharSequence formattedToDate = DateFormat.format(DATE_FORMAT, DateUtils.addDays(currentWeek.getEnd(), -1));
			remoteViews.setTextViewText(R.id.from_date, formattedFromDate);
			remoteViews.setTextViewText(R.id.to_date, formattedToDate);

			remoteViews.setTextViewText(R.id.plan_name, trainingProgram.getName());
			remoteViews.setTextViewText(R.id.plan_week, getPlanWeekName(context, currentWeek));
			remoteViews.setTextViewText(R.id.general_total, getGeneralTotal(context, totals));

			final Set<Map.Entry<String, TotalRecord>> entrySet = totals.entrySet();
			for (Map.Entry<String, TotalRecord> entry : entrySet) {
				final String activityType = entry.getKey();
				// The totals map mixes one entry per activity type with an aggregate under
				// "generalTotal"; getGeneralTotal shows the aggregate separately, so it is left
				// out of the rows, whose order follows the map's iteration order.
				if (!"generalTotal".equals(activityType)) {
					RemoteViews remoteViewsDetail = new RemoteViews(context.getPackageName(), R.layout.weekly_summary_row);
					final TotalRecord totalRecord = entry.getValue();
					remoteViewsDetail.setTextViewText(R.id.number_of_sessions, totalRecord.getNumberOfSessions().toString());

					final int activityTypeIcon = ActivityUtils.getImageResource(context, activityType);
					remoteViewsDetail.setImageViewResource(R.id.activity_type_icon, activityTypeIcon);
					ActivityDuration duration = ActivityUtils.convertMillisToDuration(totalRecord.getDuration());

					// A record without a distance unit passes null to buildActivitySummary instead
					// of calling name() on it.
					String distanceUnitName = totalRecord.getDistanceUnit() != null ? totalRecord.getDistanceUnit().name() : null;
					String summary = ActivityUtils.buildActivitySummary(duration, totalRecord.getDistance(), activityType, distanceUnitName, context);
					remoteViewsDetail.setTextViewText(R.id.summary, summary);
					remoteViews.addView(R.id.weekly_summary_layout, remoteViewsDetail);
				}
			}
		}
	}

	/**
	 * Resolves the week's stored name through StringResources; a non-blank result gives a label
	 * such as "Week 3 - " followed by that name, otherwise just "Week 3", with the word taken from
	 * R.string.week.
	 */
	private String getPlanWeekName(Context context, Week currentWeek) {
		String weekName = StringResources.getString(context, currentWeek.getName());
		return StringUtils.isNotBlank(weekName) ? String.format("%s %s - %s", context.getString(R.string.week), currentWeek
		        .getNumber(), weekName) : String.format("%s %s", context.getString(R.string.week), currentWeek.getNumber());
	}

	private String getGeneralTotal(Context context, Map<String, TotalRecord> totals) {
		TotalRecord generalTotal = totals.get("generalTotal");
		ActivityDuration generalTotalDuration = ActivityUtils.convertMillisToDuration(generalTotal.getDuration());
		// Only the duration is passed, so this summary carries time with no distance or activity
		// type.
		String generalTotalSummary = ActivityUtils.buildActivitySummary(generalTotalDuration,
		        null,
		        null,
		        null,
		        context);
		// Exactly one session uses the singular label; 0 or 4 sessions use the plural, giving text
		// such as "4 sessions" followed by the duration summary.
		String sessionsLabel = generalTotal.getNumberOfSessions().intValue() == 1 ? context.getString(R.string.session) : context
		        .getString(R.string.sessions);
		return generalTotal.getNumberOfSessions() + " " + sessionsLabel + " " + generalTotalSummary;
	}

}
