/*
 * Collects the resolved values of thirteen colour resources into a set and checks that
 * ColorRandomPicker returns only those values: once with no argument, then five times chained,
 * each call given the previous pick and required to return something else.
 */
package au.com.ixmelix.android.common.color;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.common.R;
import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class ColorRandomPickerTest {

    /** Picks come from the 13 colours, and pick(c) never returns c. */
    @Test
    public void picksAColourDifferentFromTheGivenOne() {
        Set<Integer> palette = new HashSet<Integer>();
        for (int id : new int[] {R.color.blue, R.color.black, R.color.red, R.color.green, R.color.orange,
                R.color.light_blue, R.color.brown, R.color.grey, R.color.violet, R.color.white, R.color.yellow,
                R.color.light_green, R.color.turquoise}) {
            // Resolved colour ints are stored, not resource ids, since pick returns colour values.
            palette.add(App.context().getResources().getColor(id));
        }
        ColorRandomPicker picker = new ColorRandomPicker(App.context());
        int previous = picker.pick();
        assertTrue(palette.contains(previous));
        for (int i = 0; i < 5; i++) {
            // Each result becomes the next excluded colour, so every round checks a different
            // exclusion.
            int next = picker.pick(previous);
            assertNotEquals(previous, next);
            assertTrue(palette.contains(next));
            previous = next;
        }
    }
}
