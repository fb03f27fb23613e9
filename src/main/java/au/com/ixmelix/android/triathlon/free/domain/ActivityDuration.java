package au.com.ixmelix.android.triathlon.free.domain;

import java.io.Serializable;

/**
 * A duration in hours, minutes and seconds. Any part may be null when it was left blank.
 */
public class ActivityDuration implements Serializable {

    private static final long serialVersionUID = 3349922767221973588L;

    private Integer hour;

    private Integer minute;

    private Integer second;

    /**
     * The parts are stored as given, with no range check or carry, so 90 minutes stays 90 minutes
     * rather than becoming 1 hour 30.
     */
    public ActivityDuration(Integer hour, Integer minute, Integer second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public Integer getSecond() {
        return second;
    }

}
