package au.com.ixmelix.android.triathlon.free.domain.event;

/**
 * Event result types
 * 
 * PLANNED = event is yet to occur
 * ACTUAL = event has been completed
 *
 */
public enum EventResultType {

    PLANNED,
    ACTUAL;

}
