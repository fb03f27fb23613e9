/*
 * Builds and upgrades the app's SQLite database by running SQL scripts stored as raw resources,
 * one statement per line, through a RawFileLineReader. A fresh install runs every script from v1
 * to v39 in onCreate; an existing database runs only the scripts after its stored version in
 * onUpgrade. The script list appears in onCreate and again in getRawFileForVersion, and
 * DATABASE_VERSION must match the highest number in both. Each script line goes to a LineReader
 * callback, which runs it with execSQL and logs any SQLiteException instead of throwing it.
 */
package au.com.ixmelix.android.triathlon.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.rawfile.LineReader;
import au.com.ixmelix.rawfile.RawFileLineReader;

/**
 * Subclass of SQLiteOpenHelper. The framework calls onCreate or onUpgrade, depending on the
 * version stored in the database file, when the database is first opened.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Per instance and taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final String DATABASE_NAME = "ttp_free.db";

    /**
     * Bumping this starts onUpgrade on existing installs. Each new value needs a matching branch
     * in getRawFileForVersion and a matching script call at the end of onCreate. Otherwise the
     * upgrade throws, or fresh installs get a different schema from upgraded ones.
     */
    private static final int DATABASE_VERSION = 39;

    /**
     * Created in each constructor from the given context and reused for every script that onCreate
     * and onUpgrade run.
     */
    private RawFileLineReader rawFileLineReader;

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        rawFileLineReader = new RawFileLineReader(context);
    }

    /**
     * The name and version arguments are not passed on. The helper is always opened with
     * DATABASE_NAME and DATABASE_VERSION, as in the one-argument constructor.
     */
    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        rawFileLineReader = new RawFileLineReader(context);
    }

    /**
     * Static, so callers can read the schema version without a Context or an open helper.
     */
    public static final int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Runs every script in version order, so a fresh install goes through the same statements an
     * upgraded install went through step by step. Unlike onUpgrade, it opens no transaction of its
     * own and keeps no success flag. A failing statement is logged and skipped, and creation
     * carries on with the next line and the remaining scripts.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.i(getClass().getSimpleName(), String.format("Creating database."));

        // One callback is shared by all scripts below. It captures db, which is why the parameter
        // is final.
        LineReader reader = new LineReader() {
            @Override
            public void read(String line) {
                try {
                    db.execSQL(line);
                } catch (SQLiteException e) {
                    Log.e(TAG, String.format("Error while executing the following line [%s]", line));
                }
            }
        };

        // Version 1 is made of the four v1 scripts run here, in this order. getRawFileForVersion
        // has no entry for 1, because an upgrade never starts below version 1.
        rawFileLineReader.readShuffledRawFile(R.raw.v1_common, reader);
        Log.i(TAG, String.format("v1_common script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v1_heart_rate_zones_calculator, reader);
        Log.i(TAG, String.format("v1_heart_rate_zones_calculator script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v1_sprint_triathlon_easy, reader);
        Log.i(TAG, String.format("v1_sprint_triathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v1_sprint_triathlon_advanced, reader);
        Log.i(TAG, String.format("v1_sprint_triathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v1_olympic_triathlon_advanced, reader);
        Log.i(TAG, String.format("v1_olympic_triathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v2_olympic_triathlon_easy, reader);
        Log.i(TAG, String.format("v2_olympic_triathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v3_race_checklist, reader);
        Log.i(TAG, String.format("v3_race_checklist script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v4_half_ironman_easy, reader);
        Log.i(TAG, String.format("v4_half_ironman_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v5_half_ironman_advanced, reader);
        Log.i(TAG, String.format("v5_half_ironman_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v6_half_sprint_easy, reader);
        Log.i(TAG, String.format("v6_half_sprint_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v7_half_sprint_advanced, reader);
        Log.i(TAG, String.format("v7_half_sprint_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v8_export_plan, reader);
        Log.i(TAG, String.format("v8_export_plan script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v9_training_fatigue_calculator, reader);
        Log.i(TAG, String.format("v9_training_fatigue_calculator script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v10_ironman_easy, reader);
        Log.i(TAG, String.format("v10_ironman_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v11_ironman_advanced, reader);
        Log.i(TAG, String.format("v11_ironman_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v12_training_fatigue_calculator, reader);
        Log.i(TAG, String.format("v12_training_fatigue_calculator script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v13_indexes, reader);
        Log.i(TAG, String.format("v13_indexes script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v14_half_sprint_intermediate, reader);
        Log.i(TAG, String.format("v14_half_sprint_intermediate script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v15_sprint_triathlon_intermediate, reader);
        Log.i(TAG, String.format("v15_sprint_triathlon_intermediate script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v16_olympic_triathlon_intermediate, reader);
        Log.i(TAG, String.format("v16_olympic_triathlon_intermediate script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v17_half_ironman_intermediate, reader);
        Log.i(TAG, String.format("v17_half_ironman_intermediate script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v18_ironman_intermediate, reader);
        Log.i(TAG, String.format("v18_ironman_intermediate script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v19_alter_week_table, reader);
        Log.i(TAG, String.format("v19_alter_week_table script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v20_fix_olympic_triathlons_run_activities, reader);
        Log.i(TAG, String.format("v20_fix_olympic_triathlons_run_activities script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v21_create_off_plan_activity, reader);
        Log.i(TAG, String.format("v21_create_off_plan_activity script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v22_sprint_aquathlon_easy, reader);
        Log.i(TAG, String.format("v22_sprint_aquathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v23_sprint_aquathlon_advanced, reader);
        Log.i(TAG, String.format("v23_sprint_aquathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v24_olympic_aquathlon_easy, reader);
        Log.i(TAG, String.format("v24_olympic_aquathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v25_olympic_aquathlon_advanced, reader);
        Log.i(TAG, String.format("v25_olympic_aquathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v26_create_event_tables, reader);
        Log.i(TAG, String.format("v26_create_event_tables script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v27_alter_training_program_table, reader);
        Log.i(TAG, String.format("v27_alter_training_program_table script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v28_sprint_duathlon_easy, reader);
        Log.i(TAG, String.format("v28_sprint_duathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v29_sprint_duathlon_advanced, reader);
        Log.i(TAG, String.format("v29_sprint_duathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v30_olympic_duathlon_easy, reader);
        Log.i(TAG, String.format("v30_olympic_duathlon_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v31_olympic_duathlon_advanced, reader);
        Log.i(TAG, String.format("v31_olympic_duathlon_advanced script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v32_create_body_metric_table, reader);
        Log.i(TAG, String.format("v32_create_body_metric_table script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v33_alter_training_program_table, reader);
        Log.i(TAG, String.format("v33_alter_training_program_table script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v34_weight_tracker_tool, reader);
        Log.i(TAG, String.format("v34_weight_tracker_tool script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v35_backup_import_tool, reader);
        Log.i(TAG, String.format("v35_backup_import_tool script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v36_create_billing_v3, reader);
        Log.i(TAG, String.format("v36_create_billing_v3 script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v37_half_sprint_off_season_easy, reader);
        Log.i(TAG, String.format("v37_half_sprint_off_season_easy script executed."));

        rawFileLineReader.readShuffledRawFile(R.raw.v38_blank_template, reader);
        Log.i(TAG, String.format("v38_blank_template script executed."));

        // This last script must stay matched to DATABASE_VERSION. Any script for a new version is
        // appended after it.
        rawFileLineReader.readShuffledRawFile(R.raw.v39_running_shoes_tool, reader);
        Log.i(TAG, String.format("v39_running_shoes_tool script executed."));
    }

    /**
     * Maps a target schema version to the raw script that moves a database up to it, for example
     * 38 to v38_blank_template. Only versions 2 to 39 are mapped. Any other value, including 1,
     * reaches the final else and throws instead of returning the initial 0.
     */
    private int getRawFileForVersion(int version) {
        int id = 0;
        if (version == 2) {
            id = R.raw.v2_olympic_triathlon_easy;
        } else if (version == 3) {
            id = R.raw.v3_race_checklist;
        } else if (version == 4) {
            id = R.raw.v4_half_ironman_easy;
        } else if (version == 5) {
            id = R.raw.v5_half_ironman_advanced;
        } else if (version == 6) {
            id = R.raw.v6_half_sprint_easy;
        } else if (version == 7) {
            id = R.raw.v7_half_sprint_advanced;
        } else if (version == 8) {
            id = R.raw.v8_export_plan;
        } else if (version == 9) {
            id = R.raw.v9_training_fatigue_calculator;
        } else if (version == 10) {
            id = R.raw.v10_ironman_easy;
        } else if (version == 11) {
            id = R.raw.v11_ironman_advanced;
        } else if (version == 12) {
            id = R.raw.v12_training_fatigue_calculator;
        } else if (version == 13) {
            id = R.raw.v13_indexes;
        } else if (version == 14) {
            id = R.raw.v14_half_sprint_intermediate;
        } else if (version == 15) {
            id = R.raw.v15_sprint_triathlon_intermediate;
        } else if (version == 16) {
            id = R.raw.v16_olympic_triathlon_intermediate;
        } else if (version == 17) {
            id = R.raw.v17_half_ironman_intermediate;
        } else if (version == 18) {
            id = R.raw.v18_ironman_intermediate;
        } else if (version == 19) {
            id = R.raw.v19_alter_week_table;
        } else if (version == 20) {
            id = R.raw.v20_fix_olympic_triathlons_run_activities;
        } else if (version == 21) {
            id = R.raw.v21_create_off_plan_activity;
        } else if (version == 22) {
            id = R.raw.v22_sprint_aquathlon_easy;
        } else if (version == 23) {
            id = R.raw.v23_sprint_aquathlon_advanced;
        } else if (version == 24) {
            id = R.raw.v24_olympic_aquathlon_easy;
        } else if (version == 25) {
            id = R.raw.v25_olympic_aquathlon_advanced;
        } else if (version == 26) {
            id = R.raw.v26_create_event_tables;
        } else if (version == 27) {
            id = R.raw.v27_alter_training_program_table;
        } else if (version == 28) {
            id = R.raw.v28_sprint_duathlon_easy;
        } else if (version == 29) {
            id = R.raw.v29_sprint_duathlon_advanced;
        } else if (version == 30) {
            id = R.raw.v30_olympic_duathlon_easy;
        } else if (version == 31) {
            id = R.raw.v31_olympic_duathlon_advanced;
        } else if (version == 32) {
            id = R.raw.v32_create_body_metric_table;
        } else if (version == 33) {
            id = R.raw.v33_alter_training_program_table;
        } else if (version == 34) {
            id = R.raw.v34_weight_tracker_tool;
        } else if (version == 35) {
            id = R.raw.v35_backup_import_tool;
        } else if (version == 36) {
            id = R.raw.v36_create_billing_v3;
        } else if (version == 37) {
            id = R.raw.v37_half_sprint_off_season_easy;
        } else if (version == 38) {
            id = R.raw.v38_blank_template;
        } else if (version == 39) {
            id = R.raw.v39_running_shoes_tool;
        } else {
            // Reached when onUpgrade is asked for a version with no script. This happens if
            // DATABASE_VERSION is raised without a new branch here.
            throw new IllegalStateException("No version DB file was found.");
        }
        return id;
    }

    /**
     * Applies each script after oldVersion up to newVersion inside one transaction. For example,
     * going from 37 to 39 runs the v38 script and then the v39 script. If any line fails, the
     * transaction is ended without being marked successful, so the changes made here are rolled
     * back instead of leaving a half-upgraded schema. When newVersion is not larger than
     * oldVersion, nothing is run.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, String.format("Upgrading database from version [%s] to [%s].", oldVersion, newVersion));

        //Proceed only if new version is bigger than old
        if (newVersion > oldVersion) {

            //Open transaction
            db.beginTransaction();

            //Create result object
            final UpgradeResult result = new UpgradeResult(true);

            //Loop files for upgrading
            for (int i = oldVersion; i < newVersion; i++) {
                // Scripts are named for the version they produce, so the step away from version i
                // uses script i + 1. That is also why the loop stops before newVersion.
                final int currentVersion = i + 1;
                //Execute SQL File
                rawFileLineReader.readShuffledRawFile(getRawFileForVersion(currentVersion),
                        new LineReader() {
                            // The success flag lives in a shared UpgradeResult object because the
                            // anonymous callback cannot assign a local variable of the enclosing
                            // method.
                            @Override
                            public void read(String line) {
                                try {
                                    db.execSQL(line);
                                } catch (SQLiteException e) {
                                    Log.e(TAG, String.format("Error while executing the following line [%s]", line));
                                    // Marks the whole upgrade as failed, but the reader still gets
                                    // the rest of this script's lines. Those are executed too, and
                                    // the loop only stops once the current file is done.
                                    result.setSuccess(false);
                                }
                            }
                        });
                //Check operation result
                if (!result.getSuccess()) {
                    // Skips the scripts for later versions after a failure. Their statements would
                    // build on a step that did not complete.
                    break;
                }
            }

            //Commit transaction
            if (result.getSuccess()) {
                // Only a run with no failed line gets this mark. Without it, endTransaction rolls
                // back every script run since beginTransaction.
                db.setTransactionSuccessful();
            }
            // Called whether or not the upgrade succeeded, so the transaction opened above is
            // always closed on this path.
            db.endTransaction();
        }
    }
}
