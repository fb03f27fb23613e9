/*
 * Builds the long-press menu for one day of a training program week. On each long click it loads
 * that day's activities through the DAO, picks one of three option sets based on what the day
 * holds, and shows them in a dialog titled with the day's calendar date. The inner ClickListener
 * maps the chosen label back to an action by comparing it with the same string resources, so the
 * option arrays and the dispatch chain must use identical resource ids. Most choices open another
 * screen through startActivity, which passes the program, week and day ids as extras. The share
 * choice instead builds a text summary of the program's event through getExtraText.
 */
package au.com.ixmelix.android.triathlon.free.activity.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.app.DismissListener;
import au.com.ixmelix.android.megathlon.common.R;
import au.com.ixmelix.android.megathlon.free.activity.TrainingProgramDetailActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayAddActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayCopyFromActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayDeleteActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayExportToCalendarActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekDayMoveActivity;
import au.com.ixmelix.android.megathlon.free.activity.WeekTriathlonDayMoveActivity;
import au.com.ixmelix.android.share.ShareContent;
import au.com.ixmelix.android.share.ShareService;
import au.com.ixmelix.android.triathlon.free.activity.EventUtils;
import au.com.ixmelix.android.triathlon.free.activity.TrainingProgramUtils;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.Week;
import au.com.ixmelix.android.triathlon.free.domain.event.Event;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResult;
import au.com.ixmelix.android.triathlon.free.domain.event.EventResultType;
import au.com.ixmelix.android.triathlon.free.service.EventService;

import java.util.Calendar;
import java.util.List;

/**
 * Each instance is bound to one program, week and day fixed at construction, so every day view
 * needs its own listener.
 */
public final class TrainingProgramDetailLongClickListener implements View.OnLongClickListener {
    private static final String               TAG                 = "TrainingProgramDetailLongClickListener";

    private TrainingProgramDetailActivity     context;
    private Integer                           trainingProgramId;
    private Integer                           weekDayId;
    private Week                              week;
    private TrainingProgramDao                trainingProgramDao;
    private EventService                      eventService;
    /**
     * Reused by getTitle, which resets its time on every call, so nothing from an earlier title
     * carries over.
     */
    private Calendar                          calendar            = Calendar.getInstance();

    public TrainingProgramDetailLongClickListener(final TrainingProgramDetailActivity context, final Integer trainingProgramId,
            final Week week, final Integer weekDayId) {
        this.context = context;
        this.trainingProgramId = trainingProgramId;
        this.week = week;
        this.weekDayId = weekDayId;

        // The DAO and the event service are created once per listener and reused for every long
        // click and share.
        this.trainingProgramDao = new TrainingProgramDao(new DatabaseManager(context));
        this.eventService = new EventService(context);
    }

    @Override
    public boolean onLongClick(final View v) {
        // Activities are queried on each long click rather than at construction, so the menu
        // reflects changes made on screens opened earlier.
        List<Activity> activities = this.trainingProgramDao.findActivitiesByWeekIdAndWeekDayId(this.week.getId(), this.weekDayId);

        String[] options = null;
        // A day whose single activity is a no-training entry only offers adding or copying. A day
        // whose single activity is a triathlon day offers moving, sharing the event or exporting.
        // Anything else, including an empty list or several activities, gets the full set of edit
        // options.
        if (activities.size() == 1 && ActivityType.isNoTraining(activities.get(0).getType())) {
            options = new String[] { context.getString(R.string.add_training_session), context.getString(R.string.copy_activities_from_different_day) };
        } else if (activities.size() == 1 && ActivityType.isTriathlonDay(activities.get(0).getType())) {
            options = new String[] { context.getString(R.string.move_triathlon_day), context.getString(R.string.share_event_information),
                    context.getString(R.string.export_activity_to_calendar) };
        } else {
            options = new String[] { context.getString(R.string.update_training_session_actuals), context.getString(R.string.add_training_session),
                    context.getString(R.string.copy_activities_from_different_day), context.getString(R.string.move_different_day),
                    context.getString(R.string.delete_training_activities), context.getString(R.string.export_activity_to_calendar) };
        }
        // The close button only dismisses the dialog; every action is carried by the item list.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.close, DismissListener.get());
        builder.setTitle(getTitle());
        builder.setItems(options, new ClickListener(options));
        builder.show();

        // Returning false leaves the long click unconsumed, so the view may still treat the touch
        // as a normal click when it is released.
        return false;
    }

    /**
     * The title is the real date of the day: the week's start plus weekDayId - 1 days, so
     * weekDayId is 1-based. For example, with a week starting on a Monday and weekDayId 3, the
     * calendar moves forward two days and the title is that Wednesday's date.
     */
    private String getTitle() {
        calendar.setTime(week.getStart());
        calendar.add(Calendar.DATE, weekDayId - 1);

        return TrainingProgramUtils.formatDate(calendar.getTime()).toString();
    }

    /**
     * The week id travels under the key "weekTemplateId", not a week-specific key, so each target
     * screen has to read it by that name.
     */
    private void startActivity(final Class<?> klass) {
        Intent intent = new Intent(context, klass);
        intent.putExtra("trainingProgramId", trainingProgramId);
        intent.putExtra("weekTemplateId", week.getId());
        intent.putExtra("weekDayId", weekDayId);
        Log.d(TAG, String.format("Opening %s[trainingProgramId=%s, weekId=%s weekDayId=%s]", klass.getSimpleName(), trainingProgramId, week.getId(), weekDayId));
        context.startActivity(intent);
    }

    /**
     * The share text depends on the event's state. If the program has no event, the text is a
     * not-found message. If the event date is after DateUtils.today(), the PLANNED result and the
     * registration flag pick one of four templates. Otherwise the event is treated as past, and
     * the text is built from the ACTUAL result, or reports that no actual result exists.
     */
    private String getExtraText() {
        String eventResultSummary = null;

        Event event = eventService.findEventByTrainingProgramId(trainingProgramId);
        if (event == null) {
            eventResultSummary = context.getString(R.string.not_event_found);
        } else {
            // The date is formatted as abbreviated weekday, two-digit day, abbreviated month and
            // four-digit year. It is only used in the future-event messages.
            String eventDate = DateUtils.convertFromDateToString(event.getEventDate(), "EEE dd MMM yyyy");
            if (event.getEventDate().after(DateUtils.today())) {
                EventResult eventResult = event.getEventResultByType(EventResultType.PLANNED);
                if (eventResult != null) {
                    // The result summary comes from EventUtils, so planned and actual results are
                    // rendered the same way.
                    String resultSummary = EventUtils.buildEventResultSummary(context, eventResult);
                    eventResultSummary = event.getRegistered() ? 
                                context.getString(R.string.registered_with_plan_result,
                                        event.getName(), eventDate, resultSummary) :
                                context.getString(R.string.non_registered_with_plan_result,
                                        event.getName(), eventDate, resultSummary);
                } else {
                    eventResultSummary = event.getRegistered() ? 
                                context.getString(R.string.registered_without_plan_result,
                                        event.getName(), eventDate) :
                                context.getString(R.string.non_registered_without_plan_result,
                                        event.getName(), eventDate);
                }
            } else {
                EventResult eventResult = event.getEventResultByType(EventResultType.ACTUAL);
                if (eventResult != null) {
                    String resultSummary = EventUtils.buildEventResultSummary(context, eventResult);
                    eventResultSummary = context.getString(R.string.with_actual_results, event.getName(), resultSummary);
                } else {
                    eventResultSummary = context.getString(R.string.no_actual_results, event.getName());
                }
            }
        }

        return eventResultSummary;
    }

    /**
     * Maps a tapped index back to its label, then matches that label against each resource string.
     * This works for all three option sets because labels are compared, not positions.
     */
    private class ClickListener implements DialogInterface.OnClickListener
    {
        private String[] options;

        public ClickListener(final String[] options) {
            this.options = options;
        }

        public void onClick(DialogInterface dialog, int item) {
            // item indexes the same array that was passed to setItems, so it stays within that
            // array's bounds.
            String option = options[item];
            // If two of these resources resolve to the same text, the earliest matching branch
            // wins.
            if (context.getString(R.string.update_training_session_actuals).equals(option)) {
                // Updating actuals is handed to TrainingProgramUtils with the same three ids,
                // instead of going through this class's startActivity.
                TrainingProgramUtils.navigateToWeekDayEditActivity(context, trainingProgramId, week.getId(), weekDayId);
            } else if (context.getString(R.string.add_training_session).equals(option)) {
                startActivity(WeekDayAddActivity.class);
            } else if (context.getString(R.string.move_different_day).equals(option)) {
                startActivity(WeekDayMoveActivity.class);
            } else if (context.getString(R.string.delete_training_activities).equals(option)) {
                startActivity(WeekDayDeleteActivity.class);
            } else if (context.getString(R.string.move_triathlon_day).equals(option)) {
                startActivity(WeekTriathlonDayMoveActivity.class);
            } else if (context.getString(R.string.share_event_information).equals(option)) {
                // The event summary is built at tap time, so it reflects the event as stored when
                // the user shares.
                ShareService service = new ShareService();
                service.share(context, new ShareContent(getExtraText()));
            } else if (context.getString(R.string.export_activity_to_calendar).equals(option)) {
                startActivity(WeekDayExportToCalendarActivity.class);
            } else if (context.getString(R.string.copy_activities_from_different_day).equals(option)) {
                startActivity(WeekDayCopyFromActivity.class);
            }
            // The dialog is dismissed after every choice, including a label that matches no
            // branch.
            dialog.dismiss();
        }
    }
}
