/*
 * Builds an EmailEditText with the test context and checks its two children in order: a TextView
 * labelled "Email", then an EditText set up for e-mail input.
 */
package au.com.ixmelix.android.common;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class EmailEditTextTest {

    /** The view holds an "Email" label and an e-mail-type input field. */
    @Test
    public void holdsALabelAndAnEmailField() {
        EmailEditText view = new EmailEditText(App.context());
        assertEquals(2, view.getChildCount());
        assertEquals("Email", ((TextView) view.getChildAt(0)).getText().toString());
        // The input type must equal exactly the text class ORed with the e-mail variation; any
        // extra flag fails.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ((EditText) view.getChildAt(1)).getInputType());
    }
}
