/*
 * Checks that TimeZoneService reads a DateTime as GMT and shifts it by the offset of the JVM
 * default zone. Each case switches that zone before it calls the service, and the zone is put back
 * after every test.
 */
package au.com.ixmelix.android.timezone;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneServiceTest {

    /**
     * Captured when JUnit builds the test instance, before the test changes the default.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restores the default zone so that later tests in the same JVM don't run in the last zone
        // set here.
        TimeZone.setDefault(original);
    }

    /** A GMT time is shifted by the device zone's offset (+5:30, partial hour kept; New York in winter -5; Kathmandu +5:45). */
    @Test
    public void shiftsByTheDeviceZoneOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // 10:00 GMT plus 5:30 is 15:30 on the same day.
        assertEquals("Tue 15 Jan 2030 15:30",
                new TimeZoneService().getDateTimeAdjustedAsString(new DateTime(2030, Calendar.JANUARY, 15, 10, 0)));

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Calendar.getInstance uses the new default zone, so the fields come out in New York time:
        // 03:20 GMT minus 5 hours is 22:20 on the 14th.
        Calendar shifted = Calendar.getInstance();
        shifted.setTime(new TimeZoneService().getDateTimeAdjustedAsDate(new DateTime(2030, Calendar.JANUARY, 15, 3, 20)));
        assertEquals(14, shifted.get(Calendar.DAY_OF_MONTH));
        assertEquals(22, shifted.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, shifted.get(Calendar.MINUTE));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
        shifted = Calendar.getInstance();
        // 03:20 GMT plus 5:45 is 09:05.
        shifted.setTime(new TimeZoneService().getDateTimeAdjustedAsDate(new DateTime(2030, Calendar.JANUARY, 15, 3, 20)));
        assertEquals(9, shifted.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, shifted.get(Calendar.MINUTE));
    }
}
