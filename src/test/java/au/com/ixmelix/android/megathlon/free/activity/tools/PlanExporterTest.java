/*
 * Covers the plan exporter flow: a one-week sprint plan starting next week is created, picked on
 * the exporter list and exported as a CSV spreadsheet by e-mail from the options screen. The
 * export helper leads through both screens and returns the options activity. That activity's
 * started intents, toasts and dialogs then show the outcome. A refused storage permission or a
 * blocked file path sends the same flow to its two error reports.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.exporter.PlanExporterOptionsActivity;
import au.com.ixmelix.android.test.App;

@RunWith(RobolectricTestRunner.class)
public class PlanExporterTest {

    private static File csv() {
        // Fixed output path; whether it exists shows if the export wrote anything.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "megathlon/training_plan.csv");
    }

    private static Date start() {
        // Seven days ahead, so the plan starts after today.
        return DateUtils.addDays(DateUtils.today(), 7);
    }

    /** Picks the plan on the exporter and "spreadsheet by email" on the options screen. */
    private PlanExporterOptionsActivity export(String plan) {
        int id = App.createPlan("sprint_triathlon_easy", plan, start());
        PlanExporterActivity exporter = App.openTool("Plan exporter", PlanExporterActivity.class);
        App.clickItem(exporter.getListView(), plan);
        PlanExporterOptionsActivity options = App.startNext(exporter, PlanExporterOptionsActivity.class);
        // The options screen gets the plan id as the int extra "id"; the default 0 would mean the
        // extra is missing.
        assertEquals(id, options.getIntent().getIntExtra("id", 0));
        // Exactly one export option is offered.
        assertEquals(1, options.getListView().getAdapter().getCount());
        App.clickItem(options.getListView(), "Spreadsheet by email");
        return options;
    }

    /** The exporter tells there are no plans to export. */
    @Test
    public void toastsWhenThereAreNoPlans() {
        PlanExporterActivity exporter = App.openTool("Plan exporter", PlanExporterActivity.class);
        // With no plans stored the list is empty and a toast says so.
        assertEquals(0, exporter.getListView().getAdapter().getCount());
        assertEquals(exporter.getString(R.string.no_programs_plan), ShadowToast.getTextOfLatestToast());
    }

    /** The chosen plan becomes a CSV in Downloads/megathlon, handed to an e-mail app as attachment. */
    @Test
    public void exportsPlanToCsvAndEmail() throws Exception {
        App.mountStorage(true);
        PlanExporterOptionsActivity options = export("Summer sprint");

        // The chooser wraps an ACTION_SEND intent that carries the CSV's Uri as EXTRA_STREAM.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.fromFile(csv()), email.getParcelableExtra(Intent.EXTRA_STREAM));
        String content = new String(Files.readAllBytes(csv().toPath()), "UTF-8");
        // Day rows start with the abbreviated weekday; in a one-week plan each weekday occurs
        // once, so this checks that the start day's row holds a Swim.
        String day = DateFormat.format("EEE", start()).toString();
        assertTrue(content, content.startsWith("Plan name,Summer sprint,\nDuration,1 weeks,\n,\nWeek 1,")
                && content.contains("\n" + day + ",Swim,") && content.contains(",Race day,"));
    }

    /** Without the storage permission no file is written; a toast and the import/export error dialog tell why. */
    @Test
    public void reportsMissingStoragePermission() {
        // Permission is refused before the flow starts, so the export stops at the permission
        // check.
        App.mountStorage(false);
        PlanExporterOptionsActivity options = export("Summer sprint");

        String why = options.getString(R.string.error_import_export_no_permission);
        assertEquals(why, ShadowToast.getTextOfLatestToast());
        // The same message is shown in both a toast and an alert dialog.
        assertEquals(why, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(options).getNextStartedActivity());
        assertFalse(csv().exists());
    }

    /** A CSV that cannot be written gives the file creation error and no e-mail. */
    @Test
    public void reportsFileCreationError() {
        App.mountStorage(true);
        // A directory made at the CSV's path means the file cannot be written; mkdirs returning
        // true also shows nothing was there before.
        assertTrue(csv().mkdirs());
        PlanExporterOptionsActivity options = export("Summer sprint");

        // The failure shows the file error dialog and starts no e-mail.
        assertEquals("File error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(options).getNextStartedActivity());
    }
}
