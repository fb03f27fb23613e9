/*
 * Holds one training plan built from a template: name, length in weeks, start and end dates and a
 * status. Every accessor only stores or returns its field, so nothing here checks that end follows
 * start or that duration matches the dates. The status begins as ACTIVE, and isSuspended is the
 * one derived value.
 */
package au.com.ixmelix.android.triathlon.free.domain;

import java.util.Date;

/**
 * A training plan made from a template, running from start (inclusive) to end (exclusive).
 */
public class TrainingProgram {

    private Integer id;

    private String name;

    /**
     * The number of weeks.
     */
    private Integer duration;

    private Date start;

    private Date end;

    /**
     * A new program counts as active until a status is set; setting null makes isSuspended return
     * false.
     */
    private TrainingProgramStatus status = TrainingProgramStatus.ACTIVE;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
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

    public TrainingProgramStatus getStatus() {
        return status;
    }

    public void setStatus(TrainingProgramStatus status) {
        this.status = status;
    }

    /**
     * Enum constants are compared by identity; any other constant or null gives false.
     */
    public boolean isSuspended() {
        return status == TrainingProgramStatus.SUSPENDED;
    }

}
