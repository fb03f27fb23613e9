/*
 * Checks the settings list row by row: units (row 0), age (1), week totals (2), activity speed
 * (3), terms (4) and version (5). Each row is clicked, which opens a choice dialog; an item is
 * picked and confirmed; then the test checks the stored preference, the value text on the row, the
 * item selected when the dialog opens again, and effects on other code such as run summaries and
 * the heart-rate zones tool. Before each test the screen is started and the terms are accepted.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.HeartRateZonesCalculator;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A new SettingsActivity is started for each test in open(), and
     * termsRowShowsAcceptanceAndText replaces it with a fresh one.
     */
    private SettingsActivity settings;

    @Before
    public void open() {
        settings = App.start(SettingsActivity.class);
        App.acceptTerms(settings);
    }

    /** Picking miles stores MILES, the row and later summaries show miles, and the dialog preselects it. */
    @Test
    public void unitsChoiceIsStoredAndUsed() {
        // Kilometres are the value shown before any choice has been made.
        assertEquals(str(R.string.kms_meters), value(0));
        assertEquals(0, open(0).getListView().getCheckedItemPosition());
        pick(1);
        assertEquals("MILES", App.prefs().getString("MEASUREMENT_UNIT", null));
        assertEquals(str(R.string.miles_yards), value(0));
        // The summary reads the unit from the context, so after the pick it is built in miles.
        assertTrue(runSummary().contains(str(R.string.miles)));
        assertEquals(1, open(0).getListView().getCheckedItemPosition());
        pick(0);
        assertEquals("KMS", App.prefs().getString("MEASUREMENT_UNIT", null));
    }

    /** Ages run 10..99; the pick is stored, shown, preselected next time and pre-fills the heart-rate zones tool. */
    @Test
    public void ageChoiceIsStoredAndPrefillsZones() {
        assertEquals(str(R.string.no_age), value(1));
        AlertDialog dialog = open(1);
        // No age is selected while none is stored.
        assertEquals(ListView.INVALID_POSITION, dialog.getListView().getCheckedItemPosition());
        // 90 items cover ages 10 to 99, because 99 − 10 + 1 = 90.
        assertEquals(90, dialog.getListView().getAdapter().getCount());
        assertEquals("10", dialog.getListView().getAdapter().getItem(0).toString());
        // Item 25 is age 35, since the list starts at 10 and 10 + 25 = 35.
        pick(25);
        assertEquals(35, App.prefs().getInt("AGE", 0));
        assertEquals("35 " + str(R.string.years_old), value(1));
        assertEquals(25, open(1).getListView().getCheckedItemPosition());
        // The zones tool is started after the pick and must take the stored age into its age
        // field.
        HeartRateZonesCalculator zones = App.start(HeartRateZonesCalculator.class);
        assertEquals("35", ((EditText) zones.findViewById(R.id.age)).getText().toString());
    }

    /** Turning week totals off stores false and the row says No (shown Yes by default). */
    @Test
    public void weekTotalsCanBeHidden() {
        // The default only has to start with Yes; after the change the row must be exactly No.
        assertTrue(value(2).startsWith(str(R.string.yes)));
        assertEquals(0, open(2).getListView().getCheckedItemPosition());
        pick(1);
        assertFalse(App.prefs().getBoolean("SHOW_WEEK_TOTALS", true));
        assertEquals(str(R.string.no), value(2));
    }

    /** Turning activity speed off stores false, the row says No and session summaries drop the speed. */
    @Test
    public void activitySpeedCanBeHidden() {
        // An opening parenthesis in the summary is taken as the sign that the speed part is
        // present.
        assertTrue(runSummary().contains("("));
        open(3);
        pick(1);
        assertFalse(App.prefs().getBoolean("SHOW_ACTIVITY_SPEED", true));
        assertEquals(str(R.string.no), value(3));
        assertFalse(runSummary().contains("("));
    }

    /** The terms row shows when they were accepted and opens the terms text, rendered from HTML. */
    @Test
    public void termsRowShowsAcceptanceAndText() {
        // The screen is started again so its rows are built after open() accepted the terms.
        settings = App.start(SettingsActivity.class);
        // The acceptance time is kept as epoch milliseconds; 0 is used only when the key is
        // absent.
        Date accepted = new Date(App.prefs().getLong("TERMS_AND_CONDITIONS_ACCEPTED_DATE", 0));
        // The row must contain the acceptance date written as the full month name, a two-digit day
        // and a four-digit year.
        assertTrue(value(4).contains(DateFormat.format("MMMM dd, yyyy", accepted)));
        AlertDialog dialog = open(4);
        assertEquals(str(R.string.terms_and_conditions_title), shadow(dialog).getTitle());
        // The expected message is the terms string rendered from HTML, so tags become formatting
        // and are not shown as text.
        String text = Html.fromHtml(str(R.string.terms_and_conditions_text)).toString();
        assertEquals(text, shadow(dialog).getMessage().toString());
        // No "<" left shows the text really went through HTML rendering and that the comparison
        // did not pass on raw markup.
        assertFalse(text.contains("<"));
    }

    /** The version row shows the app's version and opens nothing. */
    @Test
    public void versionRowShowsVersion() throws Exception {
        assertEquals(settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName, value(5));
        // Counting shown dialogs before and after the click proves that the version row opens
        // nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        click(5);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Builds a summary for a fixed run with distance 10.0 in the unit that is stored now, so it
     * changes with the units and speed settings.
     */
    private String runSummary() {
        Context context = App.context();
        return ActivityUtils.buildActivitySummary(new ActivityDuration(1, 0, 0), 10.0, "Run",
                TrainingProgramUtils.getUnitOfMeasurement(context), context);
    }

    private String str(int id) {
        return settings.getString(id);
    }

    /**
     * A new row view is built from the adapter each time, so it reflects the current data; the
     * second text in the row is its value.
     */
    private String value(int row) {
        ListView list = settings.getListView();
        return App.texts(list.getAdapter().getView(row, null, list)).get(1);
    }

    private void click(int row) {
        ListView list = settings.getListView();
        // The row index is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Pending work is run so any dialog opened by the click is shown before it is read.
        App.idle();
    }

    private AlertDialog open(int row) {
        click(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Picks an item of the open choice dialog and closes it. */
    private void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Selecting the item only checks it; the positive button then commits the choice, and the
        // dialog must close.
        dialog.getListView().performItemClick(null, item, item);
        App.idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Uses the fully qualified shadowOf because this file has no static import of it.
     */
    private static ShadowAlertDialog shadow(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
