/*
 * Stores and maintains training programs in SQLite: it creates one by copying a template's weeks
 * and activities onto real dates, shifts those dates, changes the plan status, deletes a plan with
 * its children, and exports a plan as a CSV file attached to an email. Each write method takes a
 * writable database from the shared DatabaseManager and opens one transaction. It passes that same
 * database into the DAOs, the billing lookup and EventService. In a finally block it then ends the
 * transaction, closes the database and refreshes the home-screen widgets. Create and update keep
 * the linked Event in step: they set its training program id, and they take its activity id and
 * event date from the triathlon-day activity before saving it in the same transaction.
 */
package au.com.ixmelix.android.triathlon.free.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.app.ValidationUtils;
import au.com.ixmelix.android.calendar.CalendarEvent;
import au.com.ixmelix.android.csv.CsvGenerationException;
import au.com.ixmelix.android.csv.CsvUtils;
import au.com.ixmelix.android.email.EmailUtils;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.tools.FileManager;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonLocalInAppBillingService;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.megathlon.free.exception.ImportExportException;
import au.com.ixmelix.android.megathlon.free.widget.WidgetUpdater;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.activity.EventUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.activity.resources.StringResources;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramTemplateDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityTemplate;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.StartEndEnum;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramStatus;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgramTemplate;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.WeekTemplate;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainingProgramService {

    private static final String TAG = "TrainingProgramService";
    /**
     * Scratch Calendar used only by the CSV export. It is reset with setTime before each
     * calculation, so values from an earlier week or activity never carry over.
     */
    private Calendar calendar = Calendar.getInstance();

    private Context context;
    private DatabaseManager databaseManager;

    private TrainingProgramTemplateDao trainingProgramTemplateDao;
    private TrainingProgramDao trainingProgramDao;
    private MegathlonLocalInAppBillingService inAppBillingService;
    private EventService eventService;

    /**
     * Both DAOs and the billing service are built on the one DatabaseManager created here.
     * EventService is built without it and receives the database on each call instead, which lets
     * its work join the caller's transaction.
     */
    public TrainingProgramService(Context context) {
        this.context = context;
        this.databaseManager = new DatabaseManager(context);
        this.trainingProgramTemplateDao = new TrainingProgramTemplateDao(databaseManager);
        this.trainingProgramDao = new TrainingProgramDao(databaseManager);
        this.inAppBillingService = new MegathlonLocalInAppBillingService(databaseManager);
        this.eventService = new EventService();
    }

    /**
     * Deletes a plan's activities, then its weeks, then the plan row, all in one transaction.
     * Activities go first because they are found through a subquery on the week rows. If the weeks
     * were removed first, that subquery would match nothing and the activities would stay behind.
     */
    public void deleteWithTransaction(Integer trainingProgramId, boolean shouldDeleteEvent) {
        SQLiteDatabase transactionDatabase = databaseManager.getWritableDatabase();
        transactionDatabase.beginTransaction();
        try {
            // The week column fk_tpt_id holds the training program id, not the template id,
            // because createWithTransaction writes the new program's id there. The subquery
            // therefore selects exactly this plan's weeks.
            int numberOfActivitiesDeleted = transactionDatabase.delete("activity", "fk_wt_id IN (select w._id from week w where w.fk_tpt_id=?)", new String[]{trainingProgramId.toString()});
            Log.d(TAG, String.format("Activity delete performed [numberOfActivitiesDeleted=%s, trainingProgramId=%s]", numberOfActivitiesDeleted, trainingProgramId));

            int numberOfWeeksDeleted = transactionDatabase.delete("week", "fk_tpt_id=?", new String[]{trainingProgramId.toString()});
            Log.d(TAG, String.format("Week delete performed [numberOfWeeksDeleted=%s, trainingProgramId=%s]", numberOfWeeksDeleted, trainingProgramId));

            int numberOfTrainingProgramsDeleted = transactionDatabase.delete("training_program", "_id=?", new String[]{trainingProgramId.toString()});
            Log.d(TAG, String.format("Training Program delete performed [numberOfTrainingProgramsDeleted=%s, trainingProgramId=%s]", numberOfTrainingProgramsDeleted, trainingProgramId));

            // The linked event is removed only on request. It is looked up and deleted on the
            // transaction database, so a failure in any earlier delete also undoes the event
            // removal.
            if(shouldDeleteEvent) {
                Event eventToDelete = eventService.findEventByTrainingProgramId(trainingProgramId, transactionDatabase);
                if(eventToDelete != null) {
                    eventService.delete(eventToDelete.getId(), transactionDatabase);
                }
            }
            // Reached only when every delete succeeded. An exception before this point skips it,
            // and endTransaction then rolls back all the deletes together.
            transactionDatabase.setTransactionSuccessful();
        } finally {
            // The finally block runs on success and on failure alike, so the database is always
            // closed and the widgets are refreshed even after a rollback.
            transactionDatabase.endTransaction();
            transactionDatabase.close();
            Log.i(TAG, "Delete committed successfully.");
            //Call update widget
            WidgetUpdater.updateMyWidgets(context, null);
        }
    }

    /**
     * Builds a new program from a template. When no event is passed in, a fresh one is named after
     * the program and saved at the end, so every plan created here gets an event row.
     */
    public void createWithTransaction(Long trainingProgramTemplateId, StartEndEnum startEnd, Date targetDate, String trainingProgramName, Event event) {

        if(event == null) {
            event = new Event();
            event.setName(trainingProgramName);
        }

        SQLiteDatabase transactionDatabase = databaseManager.getWritableDatabase();
        transactionDatabase.beginTransaction();
        try {

            // The product is looked up by the template id. When it is null, no sub_category column
            // is written and the event's subcategory is left unchanged.
            MegathlonProduct megathlonProduct = inAppBillingService.findProductByCategoryAndReferenceId(MegathlonProduct.Category.TRAINING_PROGRAM, trainingProgramTemplateId.intValue(), transactionDatabase);

            TrainingProgramTemplate trainingProgramTemplate = trainingProgramTemplateDao.findById(trainingProgramTemplateId.intValue(), transactionDatabase);

            ContentValues values = new ContentValues();
            values.put("name", trainingProgramName);
            // duration is the number of weeks. It later drives the week loop in the export and
            // identifies the final week during updates.
            values.put("duration", trainingProgramTemplate.getDuration());

            // Start and end both come from the same targetDate and template duration, and startEnd
            // decides how targetDate is read. The week dates below are offsets from this start
            // date.
            Date startDate = TrainingProgramUtils.getStartDate(startEnd, targetDate, trainingProgramTemplate.getDuration());
            values.put("start", startDate.getTime());
            Date endDate = TrainingProgramUtils.getEndDate(startEnd, targetDate, trainingProgramTemplate.getDuration());
            values.put("end", endDate.getTime());
            values.put("fk_tpt_id", trainingProgramTemplateId.intValue());
            values.put("status", TrainingProgramStatus.ACTIVE.name());
            if(megathlonProduct != null) {
                //Set subCategory in event
                if(event.getSubCategory() == null) {
                    event.setSubCategory(megathlonProduct.getSubCategory());
                }
                values.put("sub_category", megathlonProduct.getSubCategory().name());
            }
            // SQLiteDatabase.insert returns the new row id, or -1 on failure. The event is pointed
            // at this id so that saveOrUpdate links it to the new plan.
            Long trainingProgramId = transactionDatabase.insert("training_program", null, values);
            event.setTrainingProgramId(trainingProgramId.intValue());
            Log.d(TAG, String.format("Inserting [table=training_program] [_id=%s, name=%s, duration=%s, start=%s, end=%s, fk_tpt_id=%s, sub_category=%s]", trainingProgramId, values.get("name"), values.get("duration"), new Date((Long) values.get("start")), new Date((Long) values.get("end")), values.get("fk_tpt_id"), values.get("sub_category")));

            //Copy Weeks from Template to Training Program
            List<WeekTemplate> trainingProgramTemplateWeeks = trainingProgramTemplateDao.findWeeksByProgramTemplateId(trainingProgramTemplateId.intValue(), transactionDatabase);

            // Each week template becomes one week row. Its start is derived from the program start
            // and the week number, and its end from that start. The row is tied to the new program
            // id, which the delete method relies on.
            for (WeekTemplate weekTemplate : trainingProgramTemplateWeeks) {
                ContentValues valuesWeek = new ContentValues();
                valuesWeek.put("name", weekTemplate.getName());
                valuesWeek.put("number", weekTemplate.getNumber());
                Date weekStartDate = TrainingProgramUtils.getWeekStartDate(startDate, weekTemplate.getNumber());
                valuesWeek.put("start", weekStartDate.getTime());
                Date weekEndDate = TrainingProgramUtils.getWeekEndDate(weekStartDate);
                valuesWeek.put("end", weekEndDate.getTime());
                valuesWeek.put("fk_tpt_id", trainingProgramId.intValue());
                Long weekId = transactionDatabase.insert("week", null, valuesWeek);
                Log.d(TAG, String.format("Inserting [table=week] [_id=%s, name=%s, number=%s, fk_tpt_id=%s, start=%tc, end=%tc]", weekId, valuesWeek.get("name"), valuesWeek.get("number"), valuesWeek.get("fk_tpt_id"), new Date((Long) valuesWeek.get("start")), new Date((Long) valuesWeek.get("end"))));

                //Copy Activities from Weeks Template to Training Program
                List<ActivityTemplate> activityTemplates = trainingProgramTemplateDao.findActivitiesByWeekTemplateId(weekTemplate.getId(), transactionDatabase);
                // Activities are copied as not completed. setWeekTemplateId receives the id of the
                // newly inserted week row, so the copies belong to the plan and not to the
                // template.
                for (ActivityTemplate activityTemplate : activityTemplates) {
                    Activity activity = new Activity();
                    activity.setType(activityTemplate.getType());
                    activity.setDescriptionMetric(activityTemplate.getDescriptionMetric());
                    activity.setDescriptionImperial(activityTemplate.getDescriptionImperial());
                    activity.setCompleted(false);
                    activity.setWeekTemplateId(weekId.intValue());
                    activity.setWeekDayId(activityTemplate.getWeekDayId());
                    Long activityId = trainingProgramDao.insertActivity(activity, transactionDatabase);
                    //If Activity is Triathlon set activity to event
                    if(ActivityType.isTriathlonDay(activityTemplate.getType())) {
                        event.setActivityId(activityId.intValue());
                        //Update Event Date with Triathlon Day
                        Date eventDate = TrainingProgramUtils.getWeekDayDate(weekStartDate, activityTemplate.getWeekDayId());
                        event.setEventDate(eventDate);
                    }
                }
            }

            //Finally save/update the event
            eventService.saveOrUpdate(event, transactionDatabase);

            transactionDatabase.setTransactionSuccessful();
        } finally {
            transactionDatabase.endTransaction();
            transactionDatabase.close();
            Log.i(TAG, "Create committed successfully.");
            //Call update widget
            WidgetUpdater.updateMyWidgets(context, null);
        }
    }

    /**
     * Renames a plan and moves it to new dates while keeping its stored duration. Week rows get
     * new start and end values, but activities are not rewritten because they hang off week ids
     * and weekday numbers.
     */
    public void updateWithTransaction(Long trainingProgramId, StartEndEnum startEnd, Date targetDate, String trainingProgramName, Event event) {

        if(event == null) {
            event = new Event();
            event.setName(trainingProgramName);
        }

        SQLiteDatabase transactionDatabase = databaseManager.getWritableDatabase();
        transactionDatabase.beginTransaction();
        try {
            // The plan and its weeks are read before any update, so the duration used for the new
            // dates is the stored one and not anything recomputed.
            TrainingProgram trainingProgram = trainingProgramDao.findById(trainingProgramId.intValue(), transactionDatabase);
            List<Week> weeks = trainingProgramDao.findWeeksByTrainingProgramId(trainingProgramId.intValue(), transactionDatabase);

            //Add attributes to event in order to be saved
            event.setTrainingProgramId(trainingProgramId.intValue());
            //End: Add attributes to event in order to be saved

            ContentValues values = new ContentValues();
            values.put("name", trainingProgramName);
            Date startDate = TrainingProgramUtils.getStartDate(startEnd, targetDate, trainingProgram.getDuration());
            values.put("start", startDate.getTime());
            Date endDate = TrainingProgramUtils.getEndDate(startEnd, targetDate, trainingProgram.getDuration());
            values.put("end", endDate.getTime());
            int numberOfRowsAffectedTrainingProgram = transactionDatabase.update("training_program", values, "_id=?", new String[]{trainingProgramId.toString()});
            Log.d(TAG, String.format("Updating [table=training_program] [_id=%s, name=%s, start=%tc, end=%tc, numberOfRowsAffected=%s]", trainingProgramId, values.get("name"), new Date((Long) values.get("start")), new Date((Long) values.get("end")), numberOfRowsAffectedTrainingProgram));

            //Update the relevant training plan weeks
            for (Week week : weeks) {
                ContentValues valuesWeek = new ContentValues();
                Date weekStartDate = TrainingProgramUtils.getWeekStartDate(startDate, week.getNumber());
                valuesWeek.put("start", weekStartDate.getTime());
                Date weekEndDate = TrainingProgramUtils.getWeekEndDate(weekStartDate);
                valuesWeek.put("end", weekEndDate.getTime());
                //Get The Triathlon Day for this week and update event
                if(week.getNumber() == trainingProgram.getDuration()) {
                    List<Activity> activities = trainingProgramDao.findActivitiesByWeekId(week.getId(), transactionDatabase);
                    for (Activity activity : activities) {
                        if(ActivityType.isTriathlonDay(activity.getType())) {
                            event.setActivityId(activity.getId());
                            //Update Event Date with Triathlon Day
                            Date eventDate = TrainingProgramUtils.getWeekDayDate(weekStartDate, activity.getWeekDayId());
                            event.setEventDate(eventDate);
                        }
                    }
                }
                // Only start and end are written. Week names and numbers are left as created.
                int numberOfRowsAffectedWeek = transactionDatabase.update("week", valuesWeek, "_id=?", new String[]{week.getId().toString()});
                Log.d(TAG, String.format("Updating [table=week] [_id%s, start=%tc, end=%tc, numberOfRowsAffected=%s]", week.getId(), new Date((Long) valuesWeek.get("start")), new Date((Long) valuesWeek.get("end")), numberOfRowsAffectedWeek));
            }

            //Finally save/update the event
            eventService.saveOrUpdate(event, transactionDatabase);

            transactionDatabase.setTransactionSuccessful();
        } finally {
            transactionDatabase.endTransaction();
            transactionDatabase.close();
            Log.i(TAG, "Update committed successfully.");
            //Call update widget
            WidgetUpdater.updateMyWidgets(context, null);
        }
    }

    /**
     * Builds the CSV rows in order: plan name, duration, a blank row, then for each week a header
     * row followed by its activity rows and a blank row. The file is written to the public storage
     * directory and handed to EmailUtils with an empty recipient.
     */
    public void exportToSpreadsheetAndEmail(Integer trainingProgramId) {
        String measurementUnit = TrainingProgramUtils.getUnitOfMeasurement(context);

        SQLiteDatabase readableDatabase = databaseManager.getReadableDatabase();
        // The program is read before the try block. The finally block still closes the readable
        // database once the export finishes or fails.
        TrainingProgram trainingProgram = trainingProgramDao.findById(trainingProgramId, readableDatabase);
        try {
            File file;
            try {
                File exportFileDir = FileManager.getPublicStorageDir(context);
                // A null directory means storage is not available. A toast is shown, and no file
                // is written and no email is sent.
                if(exportFileDir == null) {
                    Toast.makeText(context, context.getString(R.string.error_import_export) + context.getString(R.string.error_import_export_no_permission), Toast.LENGTH_LONG).show();
                } else {
                    String filePrefix = context.getString(R.string.export_plan_file_name);
                    file = new File(exportFileDir, filePrefix + ".csv");

                    List<List<Object>> data = new ArrayList<List<Object>>();

                    data.add(CsvUtils.row(context.getString(R.string.plan_name), trainingProgram.getName()));
                    data.add(CsvUtils.row(context.getString(R.string.duration), String.format("%s %s", trainingProgram.getDuration(), context.getString(R.string.weeks))));

                    data.add(CsvUtils.emptyRow());

                    // Weeks are fetched one by one by number, from 1 up to the duration. For
                    // example, a 12-week plan produces 12 week headers.
                    for(int i = 1; i <= trainingProgram.getDuration(); i++) {
                        Week week = trainingProgramDao.findWeekByTrainingProgramIdAndWeekNumber(trainingProgram.getId(), i, readableDatabase);

                        calendar.setTime(week.getStart());
                        // The range printed in the week header runs from the week start to the
                        // start plus 7 days, using the shared calendar.
                        calendar.add(Calendar.DATE, 7);

                        List<Object> weekData = CsvUtils.row(String.format("%s %s", context.getString(R.string.week), week.getNumber()), StringResources.getString(context, week.getName()), TrainingProgramUtils.formatDate(week.getStart())+" - "+DateFormat.format("dd MMM yyyy", calendar.getTime()));
                        data.add(weekData);

                        List<Activity> activities = trainingProgramDao.findActivitiesByWeekId(week.getId(), readableDatabase);
                        for(Activity activity : activities) {
                            calendar.setTime(week.getStart());
                            // weekDayId counts from 1. Day 1 therefore maps to the week start
                            // itself, and day 7 maps to the start plus 6 days. The result is
                            // printed as an abbreviated weekday name.
                            calendar.add(Calendar.DATE, activity.getWeekDayId()-1);
                            CharSequence activityDay = DateFormat.format("EEE", calendar.getTime());
                            if(ActivityType.isTriathlonDay(activity.getType())) {
                                String plannedEventSummary = "";
                                String actualEventSummary = "";
                                // For a triathlon-day row the event's planned and actual results
                                // replace the usual description columns. Either column stays empty
                                // when the event or that result type is absent.
                                Event event = eventService.findEventByTrainingProgramId(trainingProgramId, readableDatabase);
                                if(event != null) {
                                    EventResult eventResultPlanned = event.getEventResultByType(EventResultType.PLANNED);
                                    if(eventResultPlanned != null) {
                                        plannedEventSummary = context.getString(R.string.event_planned_result) + ": " + EventUtils.buildEventResultSummary(context, eventResultPlanned);
                                    }
                                    EventResult eventResultActual = event.getEventResultByType(EventResultType.ACTUAL);
                                    if(eventResultActual != null) {
                                        actualEventSummary = context.getString(R.string.event_actual_result) + ": "  + EventUtils.buildEventResultSummary(context, eventResultActual);
                                    }
                                }
                                List<Object> activityData = CsvUtils.row(activityDay, ActivityUtils.getTypeDescription(context, activity.getType()), plannedEventSummary, actualEventSummary);
                                data.add(activityData);
                            } else {
                                // Newlines in the comments are turned into spaces so each
                                // activity's comment stays on a single line of the file. A null
                                // comment becomes an empty column.
                                String comments = activity.getComments() == null ? "" : activity.getComments().replace('\n', ' ');
                                List<Object> activityData = CsvUtils.row(activityDay, ActivityUtils.getTypeDescription(context, activity.getType()), ActivityUtils.getActivityDescription(measurementUnit, activity), ActivityUtils.buildActivitySummary(activity, context), comments);
                                data.add(activityData);
                            }
                        }
                        data.add(CsvUtils.emptyRow());
                    }
                    //Write the Data in the CSV file
                    CsvUtils.generateCsvFile(file, data);

                    //SEND EMAIL
                    String emailRequestTo = "";
                    String emailSubject = context.getString(R.string.send_export_plan_csv_email_subject);
                    String emailMessage = context.getString(R.string.send_export_plan_csv_email_body);

                    EmailUtils.sendWithAttachment(emailRequestTo, emailSubject, emailMessage, context, file.getPath());
                }
            } catch (ImportExportException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                ValidationUtils.displayMessage(context, context.getString(R.string.error_import_export), e.getMessage());
            } catch (CsvGenerationException e) {
                Log.e(TAG, "Error while creating Csv file.", e);
                ValidationUtils.displayMessage(context, context.getString(R.string.file_creation_error_title), context.getString(R.string.file_creation_error_message));
            }
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Creates two all-day calendar entries through CalendarService, each beginning and ending on
     * today's date. The readable database opened here is closed in the finally block.
     */
    public void exportToCalendar(Integer trainingProgramId) {
        au.com.ixmelix.android.calendar.CalendarService calendarService = new au.com.ixmelix.android.calendar.CalendarService();
        SQLiteDatabase readableDatabase = databaseManager.getReadableDatabase();
        try {
            CalendarEvent calendarEvent = new CalendarEvent();

            calendarEvent.setTitle("testing title");
            calendarEvent.setAllDay(true);
            Date today = DateUtils.today();
            calendarEvent.setBegin(today);
            calendarEvent.setEnd(today);
            calendarEvent.setDescription("testing description");
            calendarEvent.setEventLocation("testing location");

            calendarService.create(context, calendarEvent);

            CalendarEvent calendarEvent2 = new CalendarEvent();

            calendarEvent2.setTitle("testing title 2");
            calendarEvent2.setAllDay(true);
            calendarEvent2.setBegin(today);
            calendarEvent2.setEnd(today);
            calendarEvent2.setDescription("testing description 2");
            calendarEvent2.setEventLocation("testing location 2");

            calendarService.create(context, calendarEvent2);
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * Delegates to the DAO overload that takes no database, so the DAO handles its own connection
     * rather than joining a transaction from this class.
     */
    public TrainingProgram findById(Integer trainingProgramId) {
        return trainingProgramDao.findById(trainingProgramId);
    }

    /**
     * Writes the enum name of the status, the same text form that createWithTransaction stores for
     * ACTIVE. It runs in its own transaction and refreshes the widgets afterwards, just like the
     * other write methods.
     */
    public void updatePlanStatus(Integer trainingProgramId, TrainingProgramStatus status) {
        SQLiteDatabase transactionDatabase = databaseManager.getWritableDatabase();
        transactionDatabase.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put("status", status.name());
            int numberOfRowsAffected = transactionDatabase.update("training_program", values, "_id=?", new String[]{trainingProgramId.toString()});
            Log.d(TAG, String.format("Updating [table=training_program] [_id=%s, status=%s, numberOfRowsAffected=%s]", trainingProgramId, values.get("status"), numberOfRowsAffected));

            transactionDatabase.setTransactionSuccessful();
        } finally {
            transactionDatabase.endTransaction();
            transactionDatabase.close();
            Log.i(TAG, String.format("Plan [id=%s] suspended successfully.", trainingProgramId));
            //Call update widget
            WidgetUpdater.updateMyWidgets(context, null);
        }
    }

}
