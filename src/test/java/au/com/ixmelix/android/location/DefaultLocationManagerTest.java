/*
 * Drives DefaultLocationManager through Robolectric's ShadowLocationManager with both providers
 * enabled and a status TextView passed in. fix builds a location whose time is an offset from T0,
 * with the given accuracy and a latitude moved 0.01 degrees per step, so consecutive fixes lie
 * about 1.1 km apart. deliver simulates the fix and drains the looper so the listener has run
 * before each check. same compares provider and time, enough to tell every fix here apart.
 */
package au.com.ixmelix.android.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class DefaultLocationManagerTest {

    private static final long T0 = 1900000000000L;
    private static final long MINUTE = 60000L;

    /** Cached fixes until one arrives, then the better-fix rule (newer by 2 min, more accurate, same provider within 200 m). */
    @Test
    public void keepsTheBetterFix() {
        LocationManager system = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(system);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TextView status = new TextView(App.context());
        DefaultLocationManager manager = new DefaultLocationManager(system, status);
        // No update has arrived yet, so the manager cannot determine a location.
        assertFalse(manager.canLocationBeDetermined());
        Location cached = fix(LocationManager.NETWORK_PROVIDER, 0, 300, 0);
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, cached);
        // Before any update, the provider's cached network fix is returned.
        same(cached, manager.getLastKnownLocation());

        // Same time as the cached fix but 50 m against 300 m, so the GPS fix wins and the status
        // text is updated.
        Location gps = deliver(shadow, fix(LocationManager.GPS_PROVIDER, 0, 50, 1));
        assertTrue(status.getText().toString().startsWith("New Location["));
        same(gps, manager.getLastKnownLocation());
        // One minute newer, below the two-minute margin, from another provider and less accurate
        // (100 m against 50 m), so gps is kept.
        deliver(shadow, fix(LocationManager.NETWORK_PROVIDER, MINUTE, 100, 2));
        same(gps, manager.getLastKnownLocation());
        // One minute newer from the same provider and only 150 m less accurate, so it replaces
        // gps.
        Location nearby = deliver(shadow, fix(LocationManager.GPS_PROVIDER, MINUTE, 200, 3));
        same(nearby, manager.getLastKnownLocation());
        // At T0 − 2 min it is three minutes older than the current fix, so its 5 m accuracy does
        // not matter.
        deliver(shadow, fix(LocationManager.NETWORK_PROVIDER, -2 * MINUTE, 5, 4));
        same(nearby, manager.getLastKnownLocation());
        // One minute older, but 10 m against 200 m, so accuracy wins.
        Location sharper = deliver(shadow, fix(LocationManager.NETWORK_PROVIDER, 0, 10, 5));
        same(sharper, manager.getLastKnownLocation());
        // Four minutes newer than the current fix, past the two-minute margin, so it wins despite
        // 900 m.
        Location later = deliver(shadow, fix(LocationManager.NETWORK_PROVIDER, 4 * MINUTE, 900, 6));
        same(later, manager.getLastKnownLocation());

        // After onActivityStop updates no longer change the result: a 1 m fix ten minutes later is
        // ignored.
        manager.onActivityStop();
        deliver(shadow, fix(LocationManager.GPS_PROVIDER, 10 * MINUTE, 1, 7));
        same(later, manager.getLastKnownLocation());
    }

    private static void same(Location expected, Location actual) {
        // Provider and time joined as one string; a GPS fix one minute after T0 gives
        // "gps1900000060000".
        assertEquals(expected.getProvider() + expected.getTime(), actual.getProvider() + actual.getTime());
    }

    private static Location fix(String provider, long time, float accuracy, int step) {
        Location location = new Location(provider);
        location.setTime(T0 + time);
        location.setAccuracy(accuracy);
        // Elapsed realtime grows by 10 s per step, in nanoseconds.
        location.setElapsedRealtimeNanos(step * 10000000000L);
        location.setLatitude(-33.0 + step * 0.01);
        location.setLongitude(151.0);
        return location;
    }

    private static Location deliver(ShadowLocationManager shadow, Location location) {
        shadow.simulateLocation(location);
        // Runs the queued listener callbacks before the caller checks the result.
        App.idle();
        return location;
    }
}
