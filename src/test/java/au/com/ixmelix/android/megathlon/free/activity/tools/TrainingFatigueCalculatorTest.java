/*
 * Tests the training fatigue calculator: two time trials are typed in, Calculate opens a results
 * screen, and the More menu on either screen saves, e-mails, loads or deletes calculations. The
 * enter helper fills the four input fields, calculate expects the results activity to start, and
 * more picks a menu option by position. The menu options differ between the input screen and the
 * results screen. Stored calculations are read back through the DAO. The tool purchase is recorded
 * before each test and cleared after it.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TrainingFatigueInput;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingFatigueCalculationDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;

@RunWith(RobolectricTestRunner.class)
public class TrainingFatigueCalculatorTest {

    private TrainingFatigueCalculatorActivity screen;

    @Before
    public void setUp() {
        App.buy(Category.TOOL, "training_fatigue_calculator");
        screen = App.openTool("Training fatigue calculator", TrainingFatigueCalculatorActivity.class);
    }

    @After
    public void tearDown() {
        App.resetBilling();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Time trials: distance and minutes of TT1, then of TT2. */
    private void enter(String d1, String m1, String d2, String m2) {
        int[] ids = { R.id.tt1_distance_edit_text, R.id.tt1_duration_minute_edit_text, R.id.tt2_distance_edit_text,
                R.id.tt2_duration_minute_edit_text };
        String[] values = { d1, m1, d2, m2 };
        // All four fields are set on each call, so empty strings clear values left over from an
        // earlier case.
        for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(values[i]);
    }

    private TrainingFatigueCalculatorResultsActivity calculate() {
        App.clickButton(screen, "Calculate");
        // Fails unless Calculate starts the results activity.
        return App.startNext(screen, TrainingFatigueCalculatorResultsActivity.class);
    }

    private static List<String> table(Activity results) {
        // Table texts in reading order: three headers, then distance, time and speed for each row.
        return App.texts(results.findViewById(R.id.results_table));
    }

    private static void more(Activity activity, int option) {
        App.clickButton(activity, "More");
        // The option value is passed as both the position and the id of the list click.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, option, option);
        App.idle();
    }

    /** Calculate shows the fatigue rate and the times predicted by the power law through both trials. */
    @Test
    public void calculatesRateAndPredictedTimes() {
        enter("5", "20", "10", "45");
        TrainingFatigueCalculatorResultsActivity results = calculate();
        // For TT1 5 km in 20 min and TT2 10 km in 45 min, the expected 25.00% matches (45 − 2 ×
        // 20) / 20.
        assertEquals("25.00%", text(results, R.id.fatigue_rate_result));
        assertEquals("Run", text(results, R.id.activity_result));
        // Each time fits 20 min × (d / 5)^k with k = log(45/20) / log 2 ≈ 1.17; for 2.5 km that is
        // 1200 s × 0.444 ≈ 533 s = 0:08:53, and 533 / 2.5 ≈ 213 s gives 3:33 min/km.
        assertEquals(Arrays.asList("Distance", "Time", "Speed", "2.5 Kms", "0:08:53", "3:33 min/km", "5.0 Kms", "0:20:00",
                "4:00 min/km", "10.0 Kms", "0:45:00", "4:30 min/km", "21.1 Kms", "1:47:47", "5:06 min/km", "42.2 Kms",
                "4:02:32", "5:44 min/km"), table(results));
    }

    /** A zero distance or time of either trial is refused with its message; TT2 not twice TT1 gives N/A. */
    @Test
    public void refusesEmptyTrialsAndMarksRateNotApplicable() {
        // The first empty or zero field, checked in the order TT1 distance, TT1 duration, TT2
        // distance, TT2 duration, decides which message is shown.
        String[][] cases = { { "", "", "", "" }, { "5", "", "", "" }, { "5", "20", "0", "" }, { "5", "20", "8", "" } };
        int[] messages = { R.string.tt1_distance_invalid, R.string.tt1_duration_invalid, R.string.tt2_distance_invalid,
                R.string.tt2_duration_invalid };
        for (int i = 0; i < cases.length; i++) {
            enter(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            App.clickButton(screen, "Calculate");
            assertEquals(screen.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Refused input starts no results screen.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        // 8 km is not twice 5 km, so the rate shows N/A with a warning toast, but the table still
        // lists the trials.
        enter("5", "20", "8", "35");
        TrainingFatigueCalculatorResultsActivity results = calculate();
        assertEquals("N/A", text(results, R.id.fatigue_rate_result));
        assertEquals(results.getString(R.string.not_double_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(table(results).containsAll(Arrays.asList("8.0 Kms", "0:35:00")));
    }

    /** "More": save stores the input; e-mail hands a CSV to an e-mail app; load fills the form; long-press deletes. */
    @Test
    public void savesEmailsLoadsAndDeletesCalculation() throws Exception {
        App.mountStorage(true);
        TrainingFatigueCalculationDao dao = new TrainingFatigueCalculationDao(new DatabaseManager(App.context()));
        enter("5", "20", "10", "45");
        TrainingFatigueCalculatorResultsActivity results = calculate();
        // On the results screen option 0 saves the input.
        more(results, 0);
        List<TrainingFatigueInput> saved = dao.findAll();
        assertEquals(1, saved.size());
        // Stored minutes are read back as an Integer.
        assertEquals(45, saved.get(0).getTt2DurationMinutes().intValue());

        // Option 1 writes fatigue_results.csv and starts a chooser for an e-mail with that file
        // attached.
        more(results, 1);
        Intent email = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "megathlon/fatigue_results.csv");
        assertEquals(Uri.fromFile(csv), email.getParcelableExtra(Intent.EXTRA_STREAM));
        String content = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(content, content.contains("Fatigue rate,25.00%,\n") && content.contains("21.1 Kms,1:47:47,5:06 min/km,\n"));

        // The form is cleared first so that loading visibly fills it; on the input screen option 0
        // opens the load list.
        enter("", "", "", "");
        more(screen, 0);
        ListView list = (ListView) App.dialog().findViewById(android.R.id.list);
        // A real row built by the adapter is passed to the click instead of null.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        App.idle();
        // Loaded distance shows one decimal and minutes show as a whole number.
        assertEquals("5.0", text(screen, R.id.tt1_distance_edit_text));
        assertEquals("45", text(screen, R.id.tt2_duration_minute_edit_text));

        more(screen, 0);
        Dialog load = App.dialog();
        list = (ListView) load.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // Long-pressing the saved row returns true and asks for confirmation; confirming deletes
        // the row and closes the load dialog.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(dao.findAll().isEmpty());
        assertFalse(load.isShowing());
    }
}
