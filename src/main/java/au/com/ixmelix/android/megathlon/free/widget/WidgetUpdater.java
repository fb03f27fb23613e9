/*
 * Looks up the placed instances of the two widget providers and, for each provider that has at
 * least one, sends an ACTION_APPWIDGET_UPDATE broadcast carrying that provider's ids and the given
 * data under keys specific to it. Each provider's onReceive recognises its own keys, which is how
 * one broadcast action reaches the right handler.
 */
package au.com.ixmelix.android.megathlon.free.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Sends update broadcasts to all widgets of this application.
 */
public class WidgetUpdater {

	private WidgetUpdater() {
	}

	public static void updateMyWidgets(Context context, Parcelable data) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		int[] todayActivitiesWidgetProviderIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
		        TodayActivitiesWidgetProvider.class));
		// When no widget of a kind is placed, no broadcast is sent for it.
		if (todayActivitiesWidgetProviderIds.length > 0) {
			Intent updateIntent = new Intent();
			updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			updateIntent.putExtra("TodayActivitiesWidgetProviderIds", todayActivitiesWidgetProviderIds);
			updateIntent.putExtra("TodayActivitiesWidgetProviderData", data);
			context.sendBroadcast(updateIntent);
		}

		int[] weeklySummaryWidgetProviderIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
		        WeeklySummaryWidgetProvider.class));
		if (weeklySummaryWidgetProviderIds.length > 0) {
			Intent updateIntent = new Intent();
			updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// The keys are the provider's own constants, so they match what
			// WeeklySummaryWidgetProvider.onReceive checks.
			updateIntent.putExtra(WeeklySummaryWidgetProvider.WIDGET_ID_KEY, weeklySummaryWidgetProviderIds);
			updateIntent.putExtra(WeeklySummaryWidgetProvider.WIDGET_DATA_KEY, data);
			context.sendBroadcast(updateIntent);
		}
	}

}
