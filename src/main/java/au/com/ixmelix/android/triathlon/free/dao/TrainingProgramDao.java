/*
 * Reads and writes training programs, their weeks and the activities in those weeks, all in SQLite
 * through a DatabaseManager. Rows are turned into domain objects by three private populate
 * methods. Most lookups come in pairs: the overload without a database argument opens a handle
 * from the manager and closes it in a finally block, and the overload that takes an SQLiteDatabase
 * leaves that handle open so a caller can run several calls on it. Dates are stored as epoch
 * milliseconds, and date lookups use a half-open range, start inclusive and end exclusive.
 */
package au.com.ixmelix.android.triathlon.free.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityDuration;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.domain.RunningShoe;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.domain.Week;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainingProgramDao {

    private static final String TAG = "TrainingProgramDao";
    /**
     * Left null by the no-argument constructor; any method that opens its own database through it
     * needs an instance built with the other constructor.
     */
    private DatabaseManager databaseManager;

    public TrainingProgramDao() {
    }

    public TrainingProgramDao(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Chooses the status clause in findTrainingProgramsContainingDate: ACTIVE and SUSPENDED match
     * a status column holding that exact name, and ALL adds no status condition.
     */
    public enum StatusFilter {
        ACTIVE,
        SUSPENDED,
        ALL
    }

    public List<TrainingProgram> findAll() {
        Log.d(TAG, String.format("Finding All Training Programs"));
        List<TrainingProgram> trainingPrograms = new ArrayList<TrainingProgram>();
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            // Newest program first, since start holds epoch milliseconds and sorts in time order.
            Cursor cursor = database.rawQuery("select * from training_program order by start desc", null);
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    TrainingProgram trainingProgram = populateTrainingProgram(cursor);
                    trainingPrograms.add(trainingProgram);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before the finally block closes the database, so no open cursor
            // outlives its handle on the normal path.
            cursor.close();
        } finally {
            database.close();
        }

        return trainingPrograms;
    }

    /**
     * Opens and closes its own readable handle; callers that already hold a database should use
     * the two-argument overload, which leaves the handle open.
     */
    public TrainingProgram findById(Integer trainingProgramId) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findById(trainingProgramId, database);
        } finally {
            database.close();
        }
    }

    public TrainingProgram findById(Integer trainingProgramId, SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding TrainingProgram by Id[%s]", trainingProgramId));
        // When no row matches, the caller gets this empty TrainingProgram rather than null, so
        // check its id to tell "not found" from a real row.
        TrainingProgram trainingProgram = new TrainingProgram();
        Cursor cursor = database.rawQuery("select * from training_program where _id=?", new String[]{trainingProgramId.toString()});
        if(cursor.moveToFirst()) {
            trainingProgram = populateTrainingProgram(cursor);
        }
        cursor.close();
        return trainingProgram;
    }

    public List<TrainingProgram> findTrainingProgramsContainingDate(Date referenceDate, StatusFilter statusFilter) {
        String referenceDateAsString = referenceDate == null ?  "null" : DateUtils.convertFromDateToString(referenceDate);
        Log.d(TAG, String.format("Finding TrainingPrograms containing [referenceDate=%s, statusFilter=%s]", referenceDateAsString, statusFilter));
        List<TrainingProgram> trainingPrograms = new ArrayList<TrainingProgram>();
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            // The status clause is built from the enum constant's name, so only the three fixed
            // names can reach the SQL text; for ACTIVE the query ends "... and end > ? and
            // status='ACTIVE'".
            String statusFilterAsString = StatusFilter.ALL.equals(statusFilter) ? "" : "and " + "status='" + statusFilter.name() + "'";
            // Both placeholders receive the same millisecond value, as a decimal string. A program
            // matches when start <= ref < end, so a reference equal to a program's end belongs to
            // the next program, not this one.
            String referenceDateAsLong = Long.toString(referenceDate.getTime());
            Cursor cursor = database.rawQuery(
                    "select * from training_program where start <= ? and end > ? " + statusFilterAsString,
                    new String[] { referenceDateAsLong, referenceDateAsLong });
            if(cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    TrainingProgram trainingProgram = populateTrainingProgram(cursor);
                    trainingPrograms.add(trainingProgram);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } finally {
            database.close();
        }

        return trainingPrograms;
    }

    /**
     * Expects the cursor to sit on a training_program row with every column this method reads;
     * getColumnIndex returns -1 for a missing column.
     */
    private TrainingProgram populateTrainingProgram(Cursor cursor) {
        TrainingProgram trainingProgram = new TrainingProgram();
        trainingProgram.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        trainingProgram.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        trainingProgram.setName(cursor.getString(cursor.getColumnIndex("name")));
        trainingProgram.setStart(new Date(cursor.getLong(cursor.getColumnIndex("start"))));
        trainingProgram.setEnd(new Date(cursor.getLong(cursor.getColumnIndex("end"))));
        // A null or blank status leaves the program's status unset. A non-blank value must match a
        // TrainingProgramStatus constant name exactly, or valueOf throws IllegalArgumentException.
        String status = cursor.getString(cursor.getColumnIndex("status"));
        if(StringUtils.isNotBlank(status)) {
            trainingProgram.setStatus(TrainingProgramStatus.valueOf(status));
        }
        return trainingProgram;
    }

    /**
     * Moves one activity to another day by rewriting only its fk_wd_id; it leaves the caller's
     * database open and does not check whether any row matched.
     */
    public void updateWeekDayId(Integer activityId, Integer weekDayId, SQLiteDatabase database) {
        Log.d(TAG, String.format("Updating where activity [_id=%s] to target week day [fk_wd_id=%s]", activityId, weekDayId));
        ContentValues values = new ContentValues();
        values.put("fk_wd_id", weekDayId);
        database.update("activity", values, "_id=?", new String[] { activityId.toString() });
    }

    public void updateCompleted(Integer activityId, Boolean completed) {
        Log.d(TAG, String.format("Updating Activity Id[%s] to Completed[%s]", activityId, completed));
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The Boolean is bound as 1 or 0, which populateActivity reads back as true only when
            // the stored value is 1.
            values.put("completed", completed);
            database.update("activity", values, "_id=?", new String[] { activityId.toString() });
        } finally {
            database.close();
        }
    }

    public void updateDescription(Integer activityId, String description, String unit) {
        Log.d(TAG, String.format("Updating Activity Id[%s] description[%s] for unit[%s]", activityId, description, unit));
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A blank description leaves values empty, and no update is run. Otherwise only the
            // column for the given unit is set: KMS writes the metric text, and any other unit,
            // null included, writes the imperial text.
            if(StringUtils.isNotBlank(description)) {
                if(MeasurementUnitEnum.KMS.name().equals(unit)) {
                    values.put("description_metric", description);
                } else {
                    values.put("description_imperial", description);
                }
            }
            if (values.size() > 0) {
                database.update("activity", values, "_id=?", new String[] { activityId.toString() });
            }
        } finally {
            database.close();
        }
    }

    /**
     * Runs on the caller's handle. The logged count is 0 when no activity has that id, and the
     * call does not fail in that case.
     */
    public void deleteActivity(Integer activityId, SQLiteDatabase database) {
        int numberOfActivitiesDeleted = database.delete("activity", "_id=?", new String[]{activityId.toString()});
        Log.d(TAG, String.format("Deleted row [table=activity] [numberOfActivitiesDeleted=%s, activity_id=%s]",
                numberOfActivitiesDeleted, activityId));
    }

    /**
     * Discards the new row id that the two-argument overload returns; use that overload when the
     * id is needed.
     */
    public void insertActivity(Activity activity) {
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        try {
            insertActivity(activity, database);
        } finally {
            database.close();
        }
    }

    /**
     * Inserts on the caller's handle. It returns the id from SQLiteDatabase.insert, which is -1
     * when the insert fails.
     */
    public Long insertActivity(Activity activity, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        // Type, both descriptions, completed and the two foreign keys are always put, null
        // included. The optional fields below are put only when non-null, so an omitted column
        // takes whatever the schema gives it on insert.
        values.put("type", activity.getType());
        values.put("description_metric", activity.getDescriptionMetric());
        values.put("description_imperial", activity.getDescriptionImperial());
        values.put("completed", activity.getCompleted());
        if(activity.getDistance() != null) {
            values.put("distance", activity.getDistance());
        }
        if(activity.getDistanceUnit() != null) {
            values.put("distance_unit", activity.getDistanceUnit());
        }
        // Each part of the duration is optional on its own: an hour of 1 with a null minute and
        // second writes only hour_duration.
        ActivityDuration duration = activity.getDuration();
        if(duration != null) {
            if(duration.getHour() != null) {
                values.put("hour_duration", duration.getHour());
            }
            if(duration.getMinute() != null) {
                values.put("minute_duration", duration.getMinute());
            }
            if(duration.getSecond() != null) {
                values.put("second_duration", duration.getSecond());
            }
        }
        // fk_wt_id is the week the activity belongs to, and fk_wd_id is the day number within that
        // week that findActivitiesByDateReference turns into a date.
        values.put("fk_wt_id", activity.getWeekTemplateId());
        values.put("fk_wd_id", activity.getWeekDayId());
        if(activity.getRunningShoe() != null) {
            // Only the shoe's id is stored; the rest of the RunningShoe object is not persisted
            // here.
            values.put("fk_running_shoe_id", activity.getRunningShoe().getId());
        }
        Long createdActivityId = database.insert("activity", null, values);
        Log.d(TAG,
                String.format("Inserting [table=activity] " +
                        "[type=%s, fk_wt_id=%s, fk_wd_id=%s, completed=%s, distance=%s, distance_unit=%s, hour_duration=%s, minute_duration=%s, second_duration=%s, fk_running_shoe_id=%s]",
                        values.get("type"),
                        values.get("fk_wt_id"),
                        values.get("fk_wd_id"),
                        values.get("completed"),
                        values.get("distance"),
                        values.get("distance_unit"),
                        values.get("hour_duration"),
                        values.get("minute_duration"),
                        values.get("second_duration"),
                        values.get("fk_running_shoe_id")
                )
        );
        return createdActivityId;
    }

    public void updateActivityDetails(Integer activityId, ActivityDuration duration, Double distance,
                                      String distanceUnit, String comments, RunningShoe runningShoeUpdate) {
        Log.d(TAG, String.format("Updating Details for Activity Id[%s]", activityId));
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A null duration leaves the three stored duration columns as they are. A non-null
            // duration writes all three, including any of its parts that are null.
            if(duration != null) {
                values.put("hour_duration", duration.getHour());
                values.put("minute_duration", duration.getMinute());
                values.put("second_duration", duration.getSecond());
            }
            // Unlike duration, distance, unit and comments are always written, so passing null for
            // any of them clears the stored value.
            values.put("distance", distance);
            values.put("distance_unit", distanceUnit);
            values.put("comments", comments);

            // Reads the current row on the same writable handle before updating, because the shoe
            // rule depends on the activity's stored type rather than on anything passed in.
            Activity activity = findActivityById(activityId, database);
            // A shoe is kept only for a run activity given a shoe with an id. Any other case, such
            // as a swim, or a run with a null shoe, writes NULL and detaches the shoe.
            if(ActivityType.isRun(activity.getType()) && runningShoeUpdate != null && runningShoeUpdate.getId() != null) {
                values.put("fk_running_shoe_id", runningShoeUpdate.getId());
            } else {
                values.putNull("fk_running_shoe_id");
            }
            database.update("activity", values, "_id=?", new String[] { activityId.toString() });
        } finally {
            database.close();
        }
    }

    public List<Week> findWeeksByTrainingProgramId(Integer trainingProgramId, SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding Weeks by Training Program Id[fk_tpt_id=%s]", trainingProgramId));
        List<Week> weeks = new ArrayList<Week>();
        // Weeks come back in ascending week number, so list index 0 is week 1 when numbering
        // starts at 1.
        Cursor cursor = database.rawQuery("select w.* from week w where w.fk_tpt_id=? order by w.number asc", new String[]{trainingProgramId.toString()});
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Week week = populateWeek(cursor);
                weeks.add(week);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return weeks;
    }

    public List<Week> findWeeksByTrainingProgramId(Integer trainingProgramId) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findWeeksByTrainingProgramId(trainingProgramId, database);
        } finally {
            database.close();
        }
    }

    /**
     * Collects activities from every week whose range contains the date, across all training
     * programs, and gives each one the calendar date of its day.
     */
    public List<Activity> findActivitiesByDateReference(Date referenceDate, SQLiteDatabase db) {
        Log.d(TAG, String.format("Finding Activities by Reference Date[%tc]", referenceDate));
        List<Activity> activities = new ArrayList<Activity>();
        String referenceDateAsLong = Long.toString(referenceDate.getTime());
        Cursor cursor = db.rawQuery(
                "select a.*, w.start from week w inner join activity a on a.fk_wt_id = w._id where w.start <= ? and w.end > ? ",
                new String[] { referenceDateAsLong, referenceDateAsLong });
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Activity activity = populateActivity(cursor);
                Date start = new Date(cursor.getLong(cursor.getColumnIndex("start")));
                Integer weekDayId = activity.getWeekDayId();
                // Day numbers start at 1 on the week's first day: weekDayId 1 gives the week
                // start, and weekDayId 3 gives two days later.
                Date eventDate = DateUtils.addDays(start, weekDayId - 1);
                activity.setEventDate(eventDate);
                activities.add(activity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return activities;
    }

    /**
     * Returns every activity linked to the shoe, with no date or program limit, and an empty list
     * when none are linked.
     */
    public List<Activity> findByRunningShoe(Integer runningShoeId, SQLiteDatabase db) {
        Log.d(getClass().getSimpleName(), String.format("Finding Activities by Running Shoe Id[runningShoeId=%s]", runningShoeId));
        List<Activity> activities = new ArrayList<Activity>();
        Cursor cursor = db.rawQuery(
                "select a.* from activity a where a.fk_running_shoe_id = ? ",
                new String[]{runningShoeId.toString()});
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Activity activity = populateActivity(cursor);
                activities.add(activity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return activities;
    }

    /**
     * Returns the one week of the program with start <= ref < end. An empty Week means none
     * matched, and if several overlap only the first row returned is used.
     */
    public Week findWeekByTrainingProgramIdAndDateReference(Integer trainingProgramId, Date referenceDate) {
        Log.d(TAG, String.format("Finding Week by Training Program Id[%s] Date Reference[%s]", trainingProgramId, referenceDate));
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        // Converted before the try block, so a null referenceDate throws before any cursor is
        // opened.
        String referenceDateAsLong = Long.toString(referenceDate.getTime());
        Week week = new Week();
        try {
            Cursor cursor = database.rawQuery(
                    "select w.* from week w where w.fk_tpt_id = ? and w.start <= ? and w.end > ? ",
                    new String[] { trainingProgramId.toString(), referenceDateAsLong, referenceDateAsLong });
            if(cursor.moveToFirst()) {
                week = populateWeek(cursor);
            }
            cursor.close();
        } finally {
            database.close();
        }
        return week;
    }

    public Week findWeekByTrainingProgramIdAndWeekNumber(Integer trainingProgramId, Integer weekNumber) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findWeekByTrainingProgramIdAndWeekNumber(trainingProgramId, weekNumber, database);
        } finally {
            database.close();
        }
    }

    /**
     * Returns an empty Week rather than null when the program has no week with that number; the
     * number is matched exactly.
     */
    public Week findWeekByTrainingProgramIdAndWeekNumber(Integer trainingProgramId, Integer weekNumber, SQLiteDatabase db) {
        Log.d(TAG, String.format("Finding Week by Training Program Id[%s] Week Number[%s]", trainingProgramId, weekNumber));
        Week week = new Week();
        Cursor cursor = db.rawQuery(
                "select w.* from week w where w.fk_tpt_id=? and w.number=? ",
                new String[] {trainingProgramId.toString(), weekNumber.toString()});
        if(cursor.moveToFirst()) {
            week = populateWeek(cursor);
        }
        cursor.close();
        return week;
    }

    /**
     * Returns an empty Week rather than null when the id is unknown.
     */
    public Week findWeekById(Integer weekId, SQLiteDatabase db) {
        Log.d(TAG, String.format("Finding Week by Week Id[%s]", weekId));
        Week week = new Week();
        Cursor cursor = db.rawQuery("select w.* from week w where w._id=? ", new String[] {weekId.toString()});
        if(cursor.moveToFirst()) {
            week = populateWeek(cursor);
        }
        cursor.close();
        return week;
    }

    public Week findWeekById(Integer weekId) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findWeekById(weekId, database);
        } finally {
            database.close();
        }
    }

    /**
     * Expects a cursor positioned on a week row; fk_tpt_id becomes the week's training program id.
     */
    private Week populateWeek(Cursor cursor) {
        Week week = new Week();
        week.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        week.setName(cursor.getString(cursor.getColumnIndex("name")));
        week.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
        week.setTrainingProgramId(cursor.getInt(cursor.getColumnIndex("fk_tpt_id")));
        week.setStart(new Date(cursor.getLong(cursor.getColumnIndex("start"))));
        week.setEnd(new Date(cursor.getLong(cursor.getColumnIndex("end"))));
        return week;
    }

    public List<Activity> findActivitiesByWeekId(Integer id) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findActivitiesByWeekId(id, database);
        } finally {
            database.close();
        }
    }

    public List<Activity> findActivitiesByWeekId(Integer id, SQLiteDatabase database) {
        Log.d(TAG, String.format("Finding Activities by Week Id[%s]", id));
        List<Activity> activities = new ArrayList<Activity>();
        // Ordered by fk_wd_id, so activities come back grouped by day from the first day of the
        // week onward; the order within a day is not fixed.
        Cursor cursor = database.rawQuery("select a.* from activity a where a.fk_wt_id=? order by a.fk_wd_id ", new String[]{id.toString()});
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Activity activity = populateActivity(cursor);
                activities.add(activity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return activities;
    }

    /**
     * Returns every activity planned for one day of one week, in no fixed order, and an empty list
     * when there is none.
     */
    public List<Activity> findActivitiesByWeekIdAndWeekDayId(Integer weekId, Integer weekDayId, SQLiteDatabase db) {
        Log.d(TAG, String.format("Finding Activities by Week Id[%s] Week Day Id[%s]", weekId, weekDayId));
        List<Activity> activities = new ArrayList<Activity>();
        Cursor cursor = db.rawQuery(
                "select a.* from activity a where a.fk_wt_id=? and a.fk_wd_id=? ",
                new String[] {weekId.toString(), weekDayId.toString()});
        if(cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Activity activity = populateActivity(cursor);
                activities.add(activity);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return activities;
    }

    public List<Activity> findActivitiesByWeekIdAndWeekDayId(Integer weekId, Integer weekDayId) {
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findActivitiesByWeekIdAndWeekDayId(weekId, weekDayId, database);
        } finally {
            database.close();
        }
    }

    /**
     * Shared by every activity query, so any select feeding it must include each column read
     * below; the select in findActivitiesByDateReference also carries the week's start.
     */
    private Activity populateActivity(Cursor cursor) {
        Activity activity = new Activity();
        activity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        activity.setWeekTemplateId(cursor.getInt(cursor.getColumnIndex("fk_wt_id")));
        activity.setWeekDayId(cursor.getInt(cursor.getColumnIndex("fk_wd_id")));
        activity.setType(cursor.getString(cursor.getColumnIndex("type")));
        activity.setDescriptionMetric(cursor.getString(cursor.getColumnIndex("description_metric")));
        activity.setDescriptionImperial(cursor.getString(cursor.getColumnIndex("description_imperial")));
        // The stored flag maps to true only when it equals 1; any other value reads as false.
        activity.setCompleted(cursor.getInt(cursor.getColumnIndex("completed")) == 1);
        Integer hourDuration = cursor.getInt(cursor.getColumnIndex("hour_duration"));
        Integer minuteDuration = cursor.getInt(cursor.getColumnIndex("minute_duration"));
        Integer secondDuration = cursor.getInt(cursor.getColumnIndex("second_duration"));
        // A duration object is always built, even when the activity has no stored time, so callers
        // never get a null duration from this method.
        activity.setDuration(new ActivityDuration(hourDuration, minuteDuration, secondDuration));
        activity.setDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
        activity.setDistanceUnit(cursor.getString(cursor.getColumnIndex("distance_unit")));
        activity.setComments(cursor.getString(cursor.getColumnIndex("comments")));
        int runningShoeIdIndex = cursor.getColumnIndex("fk_running_shoe_id");
        // isNull is checked first so a missing shoe stays null instead of becoming a shoe with a
        // default integer id.
        Integer runningShoeId = cursor.isNull(runningShoeIdIndex) ? null : cursor.getInt(runningShoeIdIndex);
        if(runningShoeId != null) {
            // A stub holding only the id; loading the shoe's other fields is left to the caller.
            RunningShoe runningShoe = new RunningShoe();
            runningShoe.setId(runningShoeId);
            activity.setRunningShoe(runningShoe);
        }
        return activity;
    }

    public Activity findActivityById(Integer activityId) {
        Log.d(TAG, String.format("Finding Activity by Id[%s]", activityId));
        SQLiteDatabase database = databaseManager.getReadableDatabase();
        try {
            return findActivityById(activityId, database);
        } finally {
            database.close();
        }
    }

    /**
     * Unlike the week and program lookups, this returns null when no activity has the id, so
     * callers need a null check.
     */
    public Activity findActivityById(Integer activityId, SQLiteDatabase database) {
        Activity activity = null;
        Cursor cursor = database.rawQuery(
                "select a.* from activity a where a._id=? ",
                new String[] {activityId.toString()});
        if(cursor.moveToFirst()) {
            activity = populateActivity(cursor);
        }
        cursor.close();
        return activity;
    }
}
