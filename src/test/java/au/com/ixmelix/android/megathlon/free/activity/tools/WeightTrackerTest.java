/*
 * Robolectric tests drive the weight tracker as a user would: the tools list, the tracker list,
 * the body metric form and the chart. Weights are seeded directly through the DAO, and results are
 * checked in both the rendered rows and the database. A return from the form is simulated by
 * handing the tracker the form's request intent with RESULT_OK, after which its list shows the
 * saved values.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static au.com.ixmelix.android.megathlon.free.activity.OffPlanTest.edit;
import static au.com.ixmelix.android.megathlon.free.activity.OffPlanTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.BodyMetricAddEditActivity;
import au.com.ixmelix.android.megathlon.free.activity.ToolsActivity;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.activity.listener.WeightTrackerClickListener;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerTest {

    /**
     * One DAO over the app database seeds weights before a screen starts and checks what saves and
     * deletes stored.
     */
    private final BodyMetricDao dao = new BodyMetricDao(new DatabaseManager(App.context()));
    /**
     * The add test compares this with equals against the form's EVENT_DATE extra, so it must be
     * the same day value the tracker sends.
     */
    private final Date today = DateUtils.today();

    /** Add: the free tool is listed; + opens the form for today with Weight only; the list shows the saved weight; a second one today is a duplicate. */
    @Test
    public void freeToolAddsTodaysWeight() {
        ToolsActivity tools = App.start(ToolsActivity.class);
        App.clickItem((ListView) tools.findViewById(android.R.id.list), "Weight tracker");
        assertEquals(WeightTrackerActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        WeightTrackerActivity tracker = App.start(WeightTrackerActivity.class);
        click(tracker, "+");
        // The tracker opens the form for a result, so the request's intent is used both to start
        // the form and to deliver the result back.
        Intent intent = shadowOf(tracker).getNextStartedActivityForResult().intent;
        assertEquals(today, intent.getSerializableExtra("EVENT_DATE"));
        BodyMetricAddEditActivity form = App.start(BodyMetricAddEditActivity.class, intent);
        // A single spinner entry means the form opened from the tracker offers only Weight.
        assertEquals(1, ((Spinner) form.findViewById(R.id.metric_type_spinner)).getAdapter().getCount());
        edit(form, R.id.value_edit_text, "80");
        save(form);
        // Delivering RESULT_OK for that intent refreshes the tracker's list; the row text keeps a
        // trailing space after "kg".
        shadowOf(tracker).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("[80.0 kg ]", rows(tracker).toString());

        // The same intent opens today's form again, so saving 81 clashes with the stored entry:
        // the form stays open and an alert names the duplicate.
        form = App.start(BodyMetricAddEditActivity.class, intent);
        edit(form, R.id.value_edit_text, "81");
        save(form);
        assertFalse(form.isFinishing());
        assertEquals("There is already a Weight entry for this date.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Edit/delete: tapping a row edits it with the date fixed; long-press offers Edit/Delete and Delete removes the row. */
    @Test
    public void editsAndDeletesWeights() throws Exception {
        weight(DateUtils.addDays(today, -1), 80.0, "KMS");
        weight(DateUtils.addDays(today, -2), 79.0, "KMS");
        WeightTrackerActivity tracker = App.start(WeightTrackerActivity.class);
        // Row 0 is the newest entry, yesterday's, as the later order "78.5 kg , 79.0 kg " shows.
        row(tracker, 0).performClick();
        IntentForResult request = shadowOf(tracker).getNextStartedActivityForResult();
        BodyMetricAddEditActivity form = App.start(BodyMetricAddEditActivity.class, request.intent);
        // With no click listener on the date picker, an edited entry keeps its date.
        assertFalse(form.findViewById(R.id.date_picker).hasOnClickListeners());
        edit(form, R.id.value_edit_text, "78.5");
        save(form);
        assertTrue(form.isFinishing());
        assertEquals(78.5, dao.findWeightByDate(DateUtils.addDays(today, -1)).getValue(), 0);
        shadowOf(tracker).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("[78.5 kg , 79.0 kg ]", rows(tracker).toString());

        // Row 1 is the 79.0 kg entry, and item 1 of the dialog its long press opens is the delete
        // option.
        assertTrue(row(tracker, 1).performLongClick());
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Delete body weight", options.getAdapter().getItem(1));
        options.performItemClick(null, 1, 1);
        // Idling runs the posted delete and list reload before the DAO and rows are checked.
        App.idle();
        assertEquals(1, dao.findLastWeightMeasurements(10).size());
        assertEquals("[78.5 kg ]", rows(tracker).toString());

        // A listener built without a metric deletes the one stored for its date.
        WeightChangeCallback list = (WeightChangeCallback) tracker.getSupportFragmentManager().findFragmentById(R.id.weight_list_container);
        // Given the list fragment as its callback and only yesterday's date, choosing delete
        // removes the 78.5 kg entry, and the list reloads empty.
        new WeightTrackerClickListener(tracker, DateUtils.addDays(today, -1), list).onLongClick(null);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        App.idle();
        assertTrue(rows(tracker).isEmpty());
    }

    /** Chart: the range spinner picks the last entries, 3 months or 1 year, in the user's unit. */
    @Test
    public void chartPlotsChosenRangeInUserUnit() throws Exception {
        // The entries are 10, 180 and 800 days back. The 3-month range keeps one, the 1-year range
        // keeps two, and the first range keeps all three. The middle entry is stored in the other
        // unit.
        weight(DateUtils.addDays(today, -10), 72.0, "KMS");
        weight(DateUtils.addDays(today, -180), 154.32, "MILES");
        weight(DateUtils.addDays(today, -800), 90.0, "KMS");
        WeightTrackerActivity tracker = App.start(WeightTrackerActivity.class);
        click(tracker, "Chart");
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        assertEquals(WeightTrackerChartPlotActivity.class.getName(), intent.getComponent().getClassName());
        WeightTrackerChartPlotActivity chart = App.start(WeightTrackerChartPlotActivity.class, intent);
        XYPlot plot = (XYPlot) chart.findViewById(R.id.weight_tracker_chart);
        XYSeries all = plot.getSeriesSet().iterator().next();
        assertEquals(3, all.size());
        // Index 1 is the 180-day entry in either date order; its 154.32 stored as "MILES" must
        // plot as 70.0 in the user's unit, within 0.01.
        assertEquals(70.0, all.getY(1).doubleValue(), 0.01);
        Spinner range = (Spinner) chart.findViewById(R.id.range_spinner);
        // Changing the selection re-plots without any idling.
        range.setSelection(1);
        assertEquals(1, plot.getSeriesSet().iterator().next().size());
        range.setSelection(2);
        assertEquals(2, plot.getSeriesSet().iterator().next().size());
    }

    /** Wide layout: the chart sits beside the list and follows a delete. */
    @Test
    @Config(qualifiers = "large-land")
    public void wideLayoutChartFollowsTheList() throws Exception {
        // The "large-land" qualifier picks the wide layout, where the chart is part of the tracker
        // screen itself.
        weight(DateUtils.addDays(today, -1), 80.0, "KMS");
        weight(DateUtils.addDays(today, -2), 79.0, "KMS");
        WeightTrackerActivity tracker = App.start(WeightTrackerActivity.class);
        XYPlot plot = (XYPlot) tracker.findViewById(R.id.weight_tracker_chart);
        assertEquals(2, plot.getSeriesSet().iterator().next().size());
        row(tracker, 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        App.idle();
        // The chart drops to one point after the delete, with no refresh called by the test.
        assertEquals(1, plot.getSeriesSet().iterator().next().size());
    }

    private void weight(Date date, double value, String unit) throws Exception {
        BodyMetric metric = new BodyMetric();
        metric.setType("Weight");
        metric.setEventDate(date);
        metric.setValue(value);
        metric.setValueUnit(unit);
        dao.insertBodyMetric(metric);
    }

    /**
     * Idles first so the list has laid out its children; getChildAt then returns the on-screen row
     * at that index.
     */
    private static View row(Activity tracker, int index) {
        App.idle();
        return ((ListView) tracker.findViewById(android.R.id.list)).getChildAt(index);
    }

    private static List<String> rows(Activity tracker) {
        ListView list = (ListView) tracker.findViewById(android.R.id.list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built for each adapter position, so every row is read whether or not
            // it is laid out; only the first text under body_weight_value is kept.
            out.add(App.texts(list.getAdapter().getView(i, null, list).findViewById(R.id.body_weight_value)).get(0));
        }
        return out;
    }

    private static void click(Activity activity, String text) {
        List<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches a case-insensitive substring, so the first match in tree
        // order is clicked; if nothing matches, get(0) throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        App.idle();
    }
}
