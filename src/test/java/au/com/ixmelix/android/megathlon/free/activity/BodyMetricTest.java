/*
 * Runs BodyMetricAddEditActivity against the app database and reads the results back through
 * BodyMetricDao. The first test opens the form from the calendar's Monday menu, steps the Save
 * button through invalid values, saves a weight, then tries a second weight for the same day. The
 * second test opens the form with an EVENT_DATE extra, checks that a future date is refused both
 * on save and in the date picker, then saves a sleep entry given in minutes. open starts the form
 * for a date, pick drives the latest DatePickerDialog and confirms it, and error reads the latest
 * alert message; edit, save and choose come from OffPlanTest.
 */
package au.com.ixmelix.android.megathlon.free.activity;

import static au.com.ixmelix.android.megathlon.free.activity.OffPlanTest.edit;
import static au.com.ixmelix.android.test.App.positiveButton;
import static au.com.ixmelix.android.megathlon.free.activity.OffPlanTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

@RunWith(RobolectricTestRunner.class)
public class BodyMetricTest {

    /**
     * The dao has its own DatabaseManager and reads what the activity wrote, so saves are checked
     * in the database and not only on screen.
     */
    private final BodyMetricDao dao = new BodyMetricDao(new DatabaseManager(App.context()));

    /** From the calendar: a weight needs a value above 0, is saved for the day, and a second one is a duplicate. */
    @Test
    public void addsWeightForDayAndRefusesDuplicate() {
        // The calendar's Monday is the start of the current week period, and the weight is looked
        // up by that date.
        Date monday = DateUtils.getCurrentWeekPeriod(DateUtils.today()).getStart();
        // choose picks "Add body metric" for the Monday cell and returns the intent it fires,
        // checked next to target the form.
        Intent intent = OffPlanTest.choose(R.id.monday, "Add body metric");
        assertEquals(BodyMetricAddEditActivity.class.getName(), intent.getComponent().getClassName());
        BodyMetricAddEditActivity form = App.start(BodyMetricAddEditActivity.class, intent);
        // An empty value keeps Save disabled, and so do "-" and "0".
        assertFalse(positiveButton(form).isEnabled());
        edit(form, R.id.value_edit_text, "-");
        assertFalse(positiveButton(form).isEnabled());
        edit(form, R.id.value_edit_text, "0");
        assertFalse(positiveButton(form).isEnabled());
        edit(form, R.id.value_edit_text, "70.5");
        save(form);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        BodyMetric saved = dao.findWeightByDate(monday);
        assertEquals(70.5, saved.getValue(), 0);
        assertEquals("KMS", saved.getValueUnit());

        // The same intent reopens the form for the same Monday, so a second weight breaks the
        // one-per-day rule.
        form = App.start(BodyMetricAddEditActivity.class, intent);
        edit(form, R.id.value_edit_text, "71");
        save(form);
        // The refused save leaves the form open, and the stored value stays 70.5.
        assertFalse(form.isFinishing());
        assertEquals("There is already a Weight entry for this date.", error());
        assertEquals(70.5, dao.findWeightByDate(monday).getValue(), 0);
    }

    /** Sleep needs hours or minutes; a future date is refused when picked and when saved. */
    @Test
    public void sleepNeedsDurationAndFutureDatesAreRefused() throws Exception {
        Date today = DateUtils.today();
        Date tomorrow = DateUtils.addDays(today, 1);
        // The date comes from the EVENT_DATE extra; 70 is a valid value, so only the date blocks
        // the save.
        BodyMetricAddEditActivity form = open(tomorrow);
        edit(form, R.id.value_edit_text, "70");
        save(form);
        assertEquals("The date cannot be in the future.", error());
        assertFalse(form.isFinishing());

        form = open(DateUtils.addDays(today, -3));
        ((Spinner) form.findViewById(R.id.metric_type_spinner)).setSelection(1);
        // Lets the spinner's selection callback run before the layout is checked.
        App.idle();
        assertEquals(View.GONE, form.findViewById(R.id.value_layout).getVisibility());
        edit(form, R.id.duration_hour_edit_text, "0");
        // 0 hours with no minutes keeps Save disabled; adding 30 minutes enables it.
        assertFalse(positiveButton(form).isEnabled());
        edit(form, R.id.duration_minute_edit_text, "30");
        assertTrue(positiveButton(form).isEnabled());
        TextView date = (TextView) form.findViewById(R.id.date_picker);
        String shown = date.getText().toString();
        pick(date, tomorrow);
        assertEquals("The date cannot be in the future.", error());
        // A refused pick leaves the shown date unchanged.
        assertEquals(shown, date.getText().toString());
        pick(date, today);
        // An accepted pick is shown in dd MMM yyyy form.
        assertEquals(DateUtils.convertFromDateToString(today, "dd MMM yyyy"), date.getText().toString());
        save(form);
        assertTrue(form.isFinishing());
        // Read back by date and the "Sleep Hours" type through a fresh readable database; the 30
        // minutes are stored in the duration's minute part.
        BodyMetric sleep = dao.findByDateAndType(today, "Sleep Hours", new DatabaseManager(App.context()).getReadableDatabase());
        assertEquals(Integer.valueOf(30), sleep.getDuration().getMinute());
    }

    private static BodyMetricAddEditActivity open(Date date) {
        return App.start(BodyMetricAddEditActivity.class,
                new Intent(App.context(), BodyMetricAddEditActivity.class).putExtra("EVENT_DATE", date));
    }

    private static void pick(TextView date, Date day) {
        date.performClick();
        // Clicking the date label shows a DatePickerDialog, taken here as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the date to the form's listener; idle then lets any refusal
        // alert appear.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    static String error() {
        // Only the most recent alert is read, so each check must follow the action that raised it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
