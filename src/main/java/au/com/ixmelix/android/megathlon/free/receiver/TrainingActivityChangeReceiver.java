/*
 * Handles a broadcast, whatever its action, by checking running-shoe wear alerts. Nothing is
 * posted when the service says notifications are off. Otherwise each shoe with distance covered
 * and a notification count of zero is compared against the wear-out threshold. For each shoe at or
 * past the threshold, the receiver posts a notification that opens the running shoes screen, then
 * asks the service to increment that shoe's count. Because that check requires a count of zero, a
 * shoe that has been counted is passed over on later broadcasts.
 */
package au.com.ixmelix.android.megathlon.free.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.FormatUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe.RunningShoesActivity;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.service.RunningShoeService;

import java.util.List;

public class TrainingActivityChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "TrainingActivityChangeReceiver";
    /**
     * Every alert uses this same id, so posting a second alert replaces the one already shown
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, String.format("Received action[%s]", intent.getAction()));

        RunningShoeService runningShoeService = new RunningShoeService(context);
        boolean shouldNotify = runningShoeService.shouldNotify();

        if (!shouldNotify) {
            Log.d(TAG, String.format("Running shoes notifications are disabled."));
        } else {
            Integer wearOutThreshold = runningShoeService.getWearOutThreshold();
            Log.d(TAG, String.format("Wear out threshold[%s]", wearOutThreshold));
            List<RunningShoe> runningShoes = runningShoeService.findAllWithDistanceCovered();

            for (RunningShoe runningShoe : runningShoes) {
                if (runningShoe.getNumberOfNotifications() == 0) {
                    Double coveredDistance = runningShoe.getCoveredDistance();
                    String coveredDistanceUnit = TrainingProgramUtils.getUnitOfMeasurementFormatted(context);

                    // The comparison is inclusive. With a threshold of 500, a shoe at 500.0 is
                    // alerted and a shoe at 499.9 is not.
                    if (coveredDistance >= wearOutThreshold) {
                        String notification = context.getString(R.string.running_shoe_wearing_out_alert_message, runningShoe.getName(), FormatUtils.formatDouble(coveredDistance) + " " + coveredDistanceUnit, wearOutThreshold + " " + coveredDistanceUnit);
                        sendNotification(context, notification);
                        // The count is incremented only after posting, so the zero-count check
                        // above excludes this shoe from then on.
                        runningShoeService.incrementNumberOfNotifications(runningShoe);
                    }
                }
            }
        }

    }

    // Put the message into a notification and post it.
    private void sendNotification(Context context, String msg) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // It uses request code 0, no flags and an intent with no extras, so every alert opens the
        // running shoes list the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, RunningShoesActivity.class), 0);

        // The big-text style shows the whole message when the notification is expanded, and the
        // content text is the collapsed one-line form.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon_app)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg)).setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        Log.d(TAG, "Notification sent: " + msg);
    }
}
