package au.com.ixmelix.android.triathlon.free.domain;

import java.util.Date;

/**
 * One week of a training plan, running from start (inclusive) to end (exclusive).
 */
public class Week {

    private Integer id;

    /**
     * A string resource key, such as "phase_1".
     */
    private String name;

    /**
     * Numbered from 1.
     */
    private Integer number;

    /**
     * The id of the training plan the week belongs to.
     */
    private Integer trainingProgramId;

    /**
     * Inclusive. With end exclusive, a week starting Monday 00:00 ends at the next Monday 00:00,
     * so adjacent weeks share no instant.
     */
    private Date start;

    private Date end;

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

    /**
     * Boxed, so an unset number is null rather than 0, and unboxing it throws.
     */
    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getTrainingProgramId() {
        return trainingProgramId;
    }

    public void setTrainingProgramId(Integer trainingProgramId) {
        this.trainingProgramId = trainingProgramId;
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
