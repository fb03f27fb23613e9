/*
 * Checks that the heart rate zones screen fills the age from the AGE preference and shows five
 * zones as ten min/max values that follow the age field when it changes.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class HeartRateZonesCalculatorTest {

    /**
     * Ten views in screen order: the min and max of five zones, where each max equals the next
     * zone's min.
     */
    private static final int[] ZONES = { R.id.zone_min_moderate_activity, R.id.zone_max_moderate_activity,
            R.id.zone_min_weight_control, R.id.zone_max_weight_control, R.id.zone_min_aerobic, R.id.zone_max_aerobic,
            R.id.zone_min_anaerobic, R.id.zone_max_anaerobic, R.id.zone_min_vo2_max, R.id.zone_max_vo2_max };

    private static List<String> zones(HeartRateZonesCalculator screen) {
        List<String> out = new ArrayList<String>();
        for (int id : ZONES) out.add(((TextView) screen.findViewById(id)).getText().toString());
        return out;
    }

    /** Age pre-filled from pref AGE, zones at 50..100 % of 220 - age, a new age recalculates, blank age clears. */
    @Test
    public void zonesFollowAgeFromPrefsAndInput() {
        // The age must be in the preferences before the screen opens for it to be filled in.
        App.prefs().edit().putInt("AGE", 40).commit();
        HeartRateZonesCalculator screen = App.openTool("Heart rate zones calculator", HeartRateZonesCalculator.class);
        EditText age = (EditText) screen.findViewById(R.id.age);
        assertEquals("40", age.getText().toString());
        // Max rate is 220 − 40 = 180, and the zones step by 10 % from 50 %: 90, 108, 126, 144, 162
        // and 180.
        assertEquals(Arrays.asList("90", "108", "108", "126", "126", "144", "144", "162", "162", "180"), zones(screen));

        age.setText("25");
        // Age 25 gives 195; 97.5 shows as 97 and 136.5 as 136, so fractions are dropped, not
        // rounded.
        assertEquals(Arrays.asList("97", "117", "117", "136", "136", "156", "156", "175", "175", "195"), zones(screen));

        age.setText("");
        // A blank age empties all ten values.
        assertEquals(Arrays.asList("", "", "", "", "", "", "", "", "", ""), zones(screen));
    }
}
