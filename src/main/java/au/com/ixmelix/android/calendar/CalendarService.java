/*
 * Builds an edit intent for a calendar event item from a CalendarEvent and starts it, so an app
 * that handles that type opens with the event's begin and end times, all-day flag and title
 * already filled in.
 */
package au.com.ixmelix.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.com.ixmelix.android.activity.utils.StringUtils;

/**
 *
 *         <p>
 *         Creates an event into device calendar
 */
public class CalendarService {

    public final static String TAG = "CalendarService";

    public void create(Context context, CalendarEvent calendarEvent) {
        Log.d(TAG, "Creating calendar event " + calendarEvent.toString());
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", calendarEvent.getBegin().getTime());
        intent.putExtra("endTime", calendarEvent.getEnd().getTime());
        intent.putExtra("allDay", calendarEvent.getAllDay());
        intent.putExtra("title", calendarEvent.getTitle());
        // Description, location and recurrence rule are added only when not blank, so the calendar
        // editor gets no empty values for those fields.
        if (StringUtils.isNotBlank(calendarEvent.getDescription())) {
            intent.putExtra("description", calendarEvent.getDescription());
        }
        if (StringUtils.isNotBlank(calendarEvent.getEventLocation())) {
            intent.putExtra("eventLocation", calendarEvent.getEventLocation());
        }
        if (StringUtils.isNotBlank(calendarEvent.getRecurringEvent())) {
            intent.putExtra("rrule", calendarEvent.getRecurringEvent());
        }
        context.startActivity(intent);
    }

}
