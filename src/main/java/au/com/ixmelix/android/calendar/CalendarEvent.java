/*
 * Holds the values of one event; every field is plain and unchecked, and toString prints all of
 * them for logging.
 */
package au.com.ixmelix.android.calendar;

import java.util.Date;

/**
 * The values of an event to open in the device calendar. Begin and end must be set.
 */
public class CalendarEvent {

    private String title;
    private Date begin;
    private Date end;
    /**
     * A primitive, so it defaults to false rather than null.
     */
    private boolean allDay;
    private String description;
    private String eventLocation;
    /**
     * A recurrence rule such as "FREQ=WEEKLY"; null for a single event.
     */
    private String recurringEvent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        // Stores the given Date object itself, so later changes to it show through here.
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        // Like begin, the Date is kept by reference, and nothing checks that it comes after begin.
        this.end = end;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getRecurringEvent() {
        return recurringEvent;
    }

    @Override
    public String toString() {
        // %tc prints each Date in full date-time form for the default locale; a null date or
        // String field prints as "null" instead of throwing.
        return String.format("[title=%s, begin=%tc, end=%tc, allDay=%s, description=%s, eventLocation=%s, recurringEvent=%s]",
                title, begin, end, allDay, description, eventLocation, recurringEvent);
    }
}
