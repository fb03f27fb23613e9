/*
 * Checks the database a DatabaseManager produces, both on a fresh install and on an upgrade of a
 * version-30 file. The upgrade test builds that file itself by running the raw SQL scripts up to
 * 30 in order, adds a plan that spans today, then lets the manager open the file. Both tests end
 * in the shared check. It counts seeded products, templates, tools, gifts and purchases, runs a
 * query through each DAO and runs the billing migration. It also fails on any error logged under
 * the manager's tag.
 */
package au.com.ixmelix.android.triathlon.free.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import au.com.ixmelix.android.activity.domain.DatePeriod;
import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.billing.v3.domain.IProduct;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct.Category;
import au.com.ixmelix.android.test.App;
import au.com.ixmelix.android.triathlon.free.dao.BodyMetricDao;
import au.com.ixmelix.android.triathlon.free.dao.EventDao;
import au.com.ixmelix.android.triathlon.free.dao.OffPlanActivityDao;
import au.com.ixmelix.android.triathlon.free.dao.RaceChecklistDao;
import au.com.ixmelix.android.triathlon.free.dao.RunningShoeDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingFatigueCalculationDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.service.BillingV3MigrationService;
import au.com.ixmelix.android.triathlon.free.service.EventService;
import au.com.ixmelix.rawfile.RawFileLineReader;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Kept in alphabetical order because it is compared with TreeSet contents, which iterate in
     * natural string order.
     */
    private static final List<String> GIFTS = Arrays.asList("backup_import", "heart_rate_zones_calculator",
            "plan_exporter", "running_shoes", "weight_tracker");

    /** A fresh install creates every table the DAOs read, the tools, templates, products and five gifts. */
    @Test
    public void createsEveryTableAndTheSeedData() {
        // No file is prepared here, so the manager creates the database from scratch on first use
        // inside the check.
        assertSchemaAndSeeds();
    }

    /** A version-30 install opened at 39 replays scripts 31..39 without error and keeps its plans, now active. */
    @Test
    public void upgradesAVersion30Install() throws Exception {
        // This must be the file the manager opens; otherwise the manager would build a fresh
        // database and the old plan below would not be found.
        File file = App.context().getDatabasePath("ttp_free.db");
        // A new sandbox may have no databases directory yet, and the file can't be created without
        // it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        RawFileLineReader reader = new RawFileLineReader(App.context());
        // Each statement runs straight on the raw connection, script by script in the order
        // scriptsUpTo returns.
        for (int script : scriptsUpTo(30)) reader.readShuffledRawFile(script, old::execSQL);
        // Marks the file as version 30, the version the upgrade starts from.
        old.setVersion(30);
        ContentValues plan = new ContentValues();
        plan.put("name", "Old plan");
        plan.put("duration", 1);
        // The plan starts yesterday and ends six days from now: seven days that include today, so
        // the query with new Date() below finds it.
        plan.put("start", DateUtils.addDays(DateUtils.today(), -1).getTime());
        plan.put("end", DateUtils.addDays(DateUtils.today(), 6).getTime());
        old.insert("training_program", null, plan);
        old.close();

        DatabaseManager manager = new DatabaseManager(App.context());
        // Getting a database is what runs the upgrade; 39 is the version expected afterwards.
        assertEquals(39, manager.getReadableDatabase().getVersion());
        assertSchemaAndSeeds();
        List<TrainingProgram> active = new TrainingProgramDao(manager)
                .findTrainingProgramsContainingDate(new Date(), TrainingProgramDao.StatusFilter.ACTIVE);
        // Throws if no active plan was found.
        assertEquals("Old plan", active.get(0).getName());
    }

    /**
     * The five v1 scripts are named one by one; for each version from 2 on, every R.raw field
     * starting with "v<n>_" is taken. The trailing underscore stops "v3_" from matching v30
     * scripts.
     */
    private static List<Integer> scriptsUpTo(int version) throws Exception {
        List<Integer> scripts = new ArrayList<Integer>();
        for (String scriptName : new String[] {"v1_common", "v1_heart_rate_zones_calculator", "v1_sprint_triathlon_easy",
                "v1_sprint_triathlon_advanced", "v1_olympic_triathlon_advanced"}) {
            scripts.add(R.raw.class.getField(scriptName).getInt(null));
        }
        for (int v = 2; v <= version; v++) {
            for (Field field : R.raw.class.getFields()) if (field.getName().startsWith("v" + v + "_")) scripts.add(field.getInt(null));
        }
        // This allows exactly one script per version after the first: for 30 that is 5 + 29 = 34 =
        // 30 + 4.
        assertEquals(version + 4, scripts.size());
        return scripts;
    }

    private void assertSchemaAndSeeds() {
        DatabaseManager manager = new DatabaseManager(App.context());
        MegathlonLocalInAppBillingService billing = new MegathlonLocalInAppBillingService(manager);
        TrainingProgramTemplateDao templates = new TrainingProgramTemplateDao(manager);
        TreeSet<String> gifted = new TreeSet<String>();
        int plans = 0;
        // Each product is either a tool, whose reference must resolve to a tool row, or is counted
        // as a plan, whose template must have at least one week. The sku is the failure message.
        for (IProduct product : billing.findAllProducts()) {
            if (product.hasBeenPurchased()) gifted.add(product.getSku());
            if (((MegathlonProduct) product).getCategory() == Category.TOOL) {
                assertNotNull(product.getSku(), billing.findToolById(product.getReferenceId().toString()));
            } else {
                plans++;
                assertTrue(product.getSku(), templates.findWeeksByProgramTemplateId(product.getReferenceId()).size() > 0);
            }
        }
        // 25 plan products and 25 templates; there are 7 tools, of which only the 5 gifts are
        // purchased.
        assertEquals(25, plans);
        assertEquals(25, templates.findAll().size());
        assertEquals(7, billing.findAllTools().size());
        assertEquals(GIFTS, new ArrayList<String>(gifted));
        TreeSet<String> owned = new TreeSet<String>();
        for (MegathlonProduct tool : billing.findProducts(Category.TOOL, true)) owned.add(tool.getSku());
        // The owned tools must be exactly the gifts, so every gift is a tool.
        assertEquals(GIFTS, new ArrayList<String>(owned));
        // Five purchase rows, matching the five gifts.
        assertEquals(5, billing.findAllPurchases().size());

        Date from = DateUtils.addDays(new Date(), -7);
        Date to = new Date();
        TrainingProgramDao plansDao = new TrainingProgramDao(manager);
        // Results are ignored: these calls only run each DAO's queries against the schema, so a
        // missing table or column shows up here.
        plansDao.findAll();
        // Id 1 need not exist; the query still runs.
        plansDao.findWeeksByTrainingProgramId(1);
        plansDao.findActivitiesByWeekId(1);
        new OffPlanActivityDao(manager).findByReferenceDates(from, to);
        new RunningShoeDao(manager).findAll();
        new BodyMetricDao(manager).findByReferenceDates(from, to);
        new RaceChecklistDao(manager).findAll();
        new TrainingFatigueCalculationDao(manager).findAll();
        new EventService(App.context()).findEventsByDatePeriod(new DatePeriod(from, to));
        SQLiteDatabase db = manager.getReadableDatabase();
        new EventDao().findEventResultLegsByEventResultId(1, db);
        new EventDao().findEventResultByEventId(1, db);
        // Closed because this handle was opened here for the EventDao calls.
        db.close();
        // Runs the billing migration on a bare activity; the MIGRATED flag shows that it finished.
        new BillingV3MigrationService(Robolectric.buildActivity(android.app.Activity.class).get()).migrate();
        assertTrue(App.prefs().getBoolean("MIGRATED", false));

        // Any ERROR entry under the manager's tag fails the test with its message, which catches
        // errors that are logged rather than thrown.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DatabaseManager")) {
            assertTrue(item.msg, item.type != Log.ERROR);
        }
    }
}
