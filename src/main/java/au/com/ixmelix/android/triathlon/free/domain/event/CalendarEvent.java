/*
 * Shared view of anything dated on a calendar, exposing its id, a planned flag and the date.
 */
package au.com.ixmelix.android.triathlon.free.domain.event;

import java.util.Date;

public interface CalendarEvent {
    
    Integer getId();
    
    Boolean isPlanned();
    
    Date getEventDate();

}
