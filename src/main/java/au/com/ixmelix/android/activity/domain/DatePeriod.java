package au.com.ixmelix.android.activity.domain;

import java.util.Date;

/**
 * A span of time from a start date to an end date; both ends are part of the period.
 */
public class DatePeriod {

    private Date start;
    private Date end;

    /**
     * The dates are stored as given, not copied, so later changes to them show in the period.
     */
    public DatePeriod(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
