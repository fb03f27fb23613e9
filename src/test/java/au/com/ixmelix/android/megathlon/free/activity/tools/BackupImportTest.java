/*
 * Drives the backup-and-import tool screen under Robolectric against the app database and the
 * emulated Downloads folder. Fixtures are stored through the DAOs. The screen is opened through
 * the App helper with storage either granted or refused. Checkboxes and buttons are clicked
 * through small helpers that idle the app after each step. The run helper clicks a button, idles
 * until that button is enabled again and returns the newest alert dialog's title, so outcomes read
 * as "Backup done", "Import done" or "Import failed". Each test must fill the shared screen field
 * before the other helpers can find views.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.RaceChecklist;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.service.TrainingProgramService;

@RunWith(RobolectricTestRunner.class)
public class BackupImportTest {

    /**
     * Set by open or directly by a test; every view helper below reads from it, so it must be
     * assigned first.
     */
    private BackupImportActivity screen;

    /**
     * Builds a new DAO over a new DatabaseManager on each call; activities calls it once per plan
     * and once per week.
     */
    private TrainingProgramDao plans() {
        return new TrainingProgramDao(new DatabaseManager(App.context()));
    }

    private void open(boolean granted) {
        // Storage state is set before the screen opens, since the no-permission test expects the
        // screen to react at open time with a toast.
        App.mountStorage(granted);
        screen = App.openTool("Backup and import", BackupImportActivity.class);
    }

    private void tick(int checkbox) {
        screen.findViewById(checkbox).performClick();
        App.idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String run(int button) throws InterruptedException {
        View view = screen.findViewById(button);
        view.performClick();
        // Idles until the clicked button reports enabled again, and only then reads the newest
        // alert dialog's title as the outcome.
        App.idleUntil(view::isEnabled);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void choose(String file) {
        App.clickButton(screen, "Choose file");
        // The file is picked by its shown name from the list in the dialog that Choose file opens.
        App.clickItem((ListView) App.dialog().findViewById(android.R.id.list), file);
    }

    /** Activity types of the named plan, week by week ("+shoe" where one is linked). */
    private List<String> activities(String name) {
        List<String> types = new ArrayList<String>();
        // Plans are matched by name, since Spring is deleted and then brought back by import; two
        // plans with the same name would have their activities joined into one list.
        for (TrainingProgram plan : plans().findAll()) {
            if (!plan.getName().equals(name)) continue;
            for (Week week : plans().findWeeksByTrainingProgramId(plan.getId())) {
                for (Activity activity : plans().findActivitiesByWeekId(week.getId())) {
                    // The suffix makes the comparison also catch a lost shoe link, because a
                    // linked activity's entry would lose its +shoe ending.
                    types.add(activity.getType() + (activity.getRunningShoe() == null ? "" : "+shoe"));
                }
            }
        }
        return types;
    }

    /** Back up the ticked areas to an encrypted file (e-mailed); data removed; the chosen file imported: all found again. */
    @Test
    public void backsUpAndImportsDataBack() throws Exception {
        // The shoe is stored before the plan is created, and it is checked again by name after
        // import because its row is deleted in between.
        RunningShoeDao shoes = new RunningShoeDao(new DatabaseManager(App.context()));
        RunningShoe pegasus = new RunningShoe();
        pegasus.setName("Pegasus");
        pegasus.setDefaultShoe(true);
        shoes.insert(pegasus);
        // createPlan returns the id that deleteWithTransaction needs later; the activity list
        // taken now is the expected result after import.
        int spring = App.createPlan("sprint_triathlon_easy", "Spring", DateUtils.today());
        List<String> springActivities = activities("Spring");
        RaceChecklistDao checklist = new RaceChecklistDao(new DatabaseManager(App.context()));
        RaceChecklist goggles = new RaceChecklist();
        goggles.setActivityType(ActivityType.SWIM);
        goggles.setItemName("Goggles");
        checklist.insertItem(goggles);

        open(true);
        // Events, plans and race checklist are ticked, together with the e-mail box that also
        // makes the backup start an e-mail intent.
        tick(R.id.events_checkbox);
        tick(R.id.plans_checkbox);
        tick(R.id.race_checklist_checkbox);
        tick(R.id.backup_email_checkbox);
        assertEquals("Backup done", run(R.id.backup_button));
        // The name carries today's date, so the test expects a backup written on the day it runs
        // into Downloads/megathlon.
        String name = "backup-" + DateUtils.getTodayFileNameDateFormat() + ".mgn";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "megathlon/" + name);
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // More than ten lines, yet no plan name, checklist item or #TABLE marker in plain text,
        // shows that the stored content is not plain table text.
        assertTrue(content.split("\n").length > 10);
        assertFalse(content.contains("Spring") || content.contains("Goggles") || content.contains("#TABLE"));
        // The started activity is a chooser; the e-mail intent sits in its EXTRA_INTENT, with the
        // backup file's Uri as the attachment stream.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));

        // Spring is deleted, Autumn added, and the checklist item and shoe removed, so import must
        // restore the removed data while keeping data made after the backup.
        new TrainingProgramService(App.context()).deleteWithTransaction(spring, true);
        App.createPlan("sprint_triathlon_easy", "Autumn", DateUtils.today());
        List<String> autumnActivities = activities("Autumn");
        checklist.deleteItem(checklist.findAll().get(0).getId());
        shoes.delete(shoes.findAll().get(0).getId());

        // Import stays disabled until a file has been chosen.
        assertFalse(screen.findViewById(R.id.import_button_id).isEnabled());
        choose(name);
        // The path view shows the full path of the chosen file.
        assertEquals(file.getPath(), text(R.id.import_file_path_id));
        assertEquals("Import done", run(R.id.import_button_id));

        // Spring's activities come back equal week by week, shoe links included, and Autumn is
        // unchanged, so import adds to the database rather than replacing it.
        assertEquals(springActivities, activities("Spring"));
        assertEquals(autumnActivities, activities("Autumn"));
        // Index 0 is read as the restored row in each table.
        assertEquals("Goggles", checklist.findAll().get(0).getItemName());
        assertEquals("Pegasus", shoes.findAll().get(0).getName());
    }

    /** Backup waits for an area (not the e-mail box); Events force-tick Plans; import waits for a file; a bad file fails. */
    @Test
    public void enablesBackupOnAnAreaTicksPlansWithEventsAndRefusesBadFile() throws Exception {
        open(true);
        View backup = screen.findViewById(R.id.backup_button);
        // With nothing ticked and no file chosen, both buttons start disabled and the path view
        // says no file is selected.
        assertFalse(backup.isEnabled());
        assertFalse(screen.findViewById(R.id.import_button_id).isEnabled());
        assertEquals("No file selected", text(R.id.import_file_path_id));
        tick(R.id.backup_email_checkbox);
        // The e-mail box alone is not an area to back up, so backup stays disabled.
        assertFalse(backup.isEnabled());
        // Ticking Events also ticks Plans and toasts the reason, since events need their plan.
        tick(R.id.events_checkbox);
        assertTrue(backup.isEnabled());
        assertTrue(((CheckBox) screen.findViewById(R.id.plans_checkbox)).isChecked());
        assertEquals(screen.getString(R.string.backup_events_checked_plan_must_be_selected), ShadowToast.getTextOfLatestToast());
        // Both boxes are unticked, Events first, which brings the screen back to no area and a
        // disabled button.
        tick(R.id.events_checkbox);
        tick(R.id.plans_checkbox);
        assertFalse(backup.isEnabled());

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "megathlon");
        // Files.write creates no parent folders, so this relies on Downloads/megathlon already
        // existing once the screen has opened with storage granted; a file holding only a start
        // header must be refused by import.
        Files.write(new File(dir, "other.mgn").toPath(), "#FILE_START\n".getBytes("UTF-8"));
        choose("other.mgn");
        assertEquals("Import failed", run(R.id.import_button_id));
    }

    /** A backup that ends after its screen was closed shows nothing on the dead window. */
    @Test
    public void backupEndingAfterScreenClosedShowsNoDialog() throws Exception {
        App.mountStorage(true);
        // Built through a controller instead of opened as a tool, so the test can pause, stop and
        // destroy the activity itself.
        ActivityController<BackupImportActivity> closed = Robolectric.buildActivity(BackupImportActivity.class).setup();
        screen = closed.get();
        tick(R.id.body_metrics_checkbox);
        screen.findViewById(R.id.backup_button).performClick();
        // The click starts the backup and shows a progress dialog, which is captured before the
        // activity is torn down.
        Dialog progress = App.dialog();
        closed.pause().stop().destroy();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in queue order, so once this marker has
        // run, a task queued earlier with execute has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        App.idleUntil(done::get);
        // The progress dialog is still the newest dialog, so the finishing backup opened no result
        // dialog on the destroyed activity.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** Without the storage permission the screen tells why and stays inert. */
    @Test
    public void staysInertWithoutStoragePermission() {
        open(false);
        // Opening without permission toasts the no-permission message.
        assertEquals(screen.getString(R.string.error_import_export_no_permission), ShadowToast.getTextOfLatestToast());
        // Ticking an area afterwards still leaves backup disabled and no backup path shown.
        tick(R.id.plans_checkbox);
        assertFalse(screen.findViewById(R.id.backup_button).isEnabled());
        assertEquals("", text(R.id.backup_file_path_id));
    }
}
