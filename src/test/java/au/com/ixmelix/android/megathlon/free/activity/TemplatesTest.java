package au.com.ixmelix.android.megathlon.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    @After
    public void tearDown() {
        App.resetBilling();
    }

    @Test
    public void createsPlanFromBoughtTemplateEndingOnRaceDay() throws Exception {
        App.buy(Category.TRAINING_PROGRAM, "sprint_triathlon_easy");
        GoogleTrainingProgramTemplateActivity templates = App.start(GoogleTrainingProgramTemplateActivity.class);
        App.acceptTerms(templates);
        ExpandableListView list = (ExpandableListView) templates.findViewById(android.R.id.list);
        assertTrue(App.hasChild(list, "1"));

        // The row's "more" view: options, item 1 "create plan from template".
        android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        templates.onViewMore(row.findViewById(R.id.view_more));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        App.idle();

        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.plan_name_edit_text)).setText("My race");
        form.findViewById(R.id.end_radio).performClick();
        ((DatePicker) form.findViewById(R.id.reference_date_picker)).updateDate(2030, Calendar.MARCH, 10);
        form.findViewById(R.id.positive_action_button).performClick();
        App.waitForWorkers();

        TrainingProgramDao dao = new TrainingProgramDao(new DatabaseManager(App.context()));
        List<TrainingProgram> plans = dao.findAll();
        assertEquals(1, plans.size());
        assertEquals("My race", plans.get(0).getName());
        Calendar end = Calendar.getInstance();
        end.setTime(plans.get(0).getEnd());
        assertEquals(11, end.get(Calendar.DAY_OF_MONTH));
        Intent next = shadowOf(templates).getNextStartedActivity();
        assertEquals(TrainingProgramActivity.class.getName(), next.getComponent().getClassName());
    }
}
