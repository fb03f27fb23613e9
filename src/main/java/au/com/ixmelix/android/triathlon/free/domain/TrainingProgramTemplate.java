package au.com.ixmelix.android.triathlon.free.domain;

/**
 * A training plan template. An instance with a null id stands for "not found".
 */
public class TrainingProgramTemplate {

    private Integer id;

    /**
     * A string resource key or free text.
     */
    private String name;

    /**
     * The number of weeks.
     */
    private Integer duration;

    /**
     * Check for null before unboxing, since null marks the not-found instance.
     */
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

    @Override
    public String toString() {
        // Null fields print as "null" through %s.
        return String.format("TrainingProgramTemplate [id=%s, name=%s, duration=%s]", id, name, duration);
    }

}
