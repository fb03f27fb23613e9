/*
 * Robolectric tests check that a change broadcast makes the app's manifest receiver notify about
 * shoes whose logged run distance has reached the limit. Each test creates shoes and off-plan runs
 * through the DAOs, then sends a broadcast and idles the main looper. It then reads the posted
 * notifications and each shoe's stored notification count.
 */
package au.com.ixmelix.android.megathlon.free.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import au.com.ixmelix.android.megathlon.free.activity.tools.runningshoe.RunningShoesActivity;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityChangeReceiverTest {

    private final RunningShoeDao shoes = new RunningShoeDao(new DatabaseManager(App.context()));

    /** A shoe at the default 1000 km limit is notified once, opening the shoe list; one under it never. */
    @Test
    public void notifiesWornShoeOnceThroughTheManifestReceiver() {
        // Without this flag, the second test shows that nothing is posted.
        App.prefs().edit().putBoolean("RUNNING_SHOE_NOTIFY_FLAG", true).commit();
        RunningShoe worn = shoe("Old pair");
        run(worn, 600.0, "KMS");
        // 600 km plus 250 miles (about 402.34 km) is 1002.34 km, just over the 1000 km limit; the
        // fresh shoe's 999.9 km stays under it.
        run(worn, 250.0, "MILES");
        RunningShoe fresh = shoe("New pair");
        run(fresh, 999.9, "KMS");

        broadcast(ReceiverActions.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE);

        ShadowNotificationManager manager = notifications();
        assertEquals(1, manager.size());
        // The worn shoe's notification is looked up by id 1.
        Notification notification = manager.getNotification(1);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Its text names the shoe, its distance to two decimals and the limit.
        assertTrue(text, text.contains("Old pair") && text.contains("1002.34 kms") && text.contains("1000 kms"));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RunningShoesActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, (int) shoes.findById(worn.getId()).getNumberOfNotifications());
        assertEquals(0, (int) shoes.findById(fresh.getId()).getNumberOfNotifications());

        ((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        broadcast(ReceiverActions.ACTION_TRAINING_ACTIVITY_CHANGE);
        assertEquals(0, manager.size());
        assertEquals(1, (int) shoes.findById(worn.getId()).getNumberOfNotifications());
    }

    /** With the notify preference off nothing is posted or counted. */
    @Test
    public void staysSilentWhenNotificationsAreOff() {
        RunningShoe worn = shoe("Old pair");
        // 2000 km is well past the limit, so silence here comes from the flag alone.
        run(worn, 2000.0, "KMS");

        broadcast(ReceiverActions.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE);

        assertEquals(0, notifications().size());
        assertEquals(0, (int) shoes.findById(worn.getId()).getNumberOfNotifications());
    }

    /**
     * The inserted shoe is found again by name so the returned object carries its stored id.
     */
    private RunningShoe shoe(String name) {
        RunningShoe shoe = new RunningShoe();
        shoe.setName(name);
        shoe.setDefaultShoe(false);
        shoes.insert(shoe);
        for (RunningShoe saved : shoes.findAll()) if (name.equals(saved.getName())) return saved;
        throw new AssertionError(name);
    }

    /**
     * Each run is completed, dated now, assigned to the shoe and stored as an off-plan activity.
     */
    private void run(RunningShoe shoe, double distance, String unit) {
        Activity run = new Activity();
        run.setType("Run");
        run.setCompleted(true);
        run.setDistance(distance);
        run.setDistanceUnit(unit);
        run.setEventDate(new Date());
        run.setRunningShoe(shoe);
        new OffPlanActivityDao(new DatabaseManager(App.context())).insertActivity(run);
    }

    /**
     * Idling runs the receiver, and anything it posts, before the test checks.
     */
    private void broadcast(String action) {
        App.context().sendBroadcast(new Intent(action));
        App.idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
