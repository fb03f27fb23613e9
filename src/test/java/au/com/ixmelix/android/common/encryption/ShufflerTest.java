/*
 * Checks that Shuffler.shuffle undoes itself, first over every ASCII character at once, then on a
 * short SQL statement, which must change after one pass and return after two. A fixed pair pins
 * the swap of newline and '|'.
 */
package au.com.ixmelix.android.common.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShufflerTest {

    /** Shuffling is its own inverse for every ASCII character, newline and '|' swap, other text changes. */
    @Test
    public void isSelfInverse() {
        StringBuilder all = new StringBuilder();
        // Includes NUL and the other control characters, 0 to 127.
        for (char c = 0; c < 128; c++) all.append(c);
        assertEquals(all.toString(), Shuffler.shuffle(Shuffler.shuffle(all.toString())));
        assertEquals("\n|", Shuffler.shuffle("|\n"));
        String sql = "INSERT INTO tool VALUES (1, 'x');";
        assertNotEquals(sql, Shuffler.shuffle(sql));
        assertEquals(sql, Shuffler.shuffle(Shuffler.shuffle(sql)));
    }
}
