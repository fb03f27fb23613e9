/*
 * Holds one week of a plan template: id, name, week number and the id of the template it belongs
 * to. The week refers to its template only by that id, so the template object itself is never held
 * here. toString lists all four fields for logging.
 */
package au.com.ixmelix.android.triathlon.free.domain;

/**
 * One week of a training plan template.
 */
public class WeekTemplate {

    private Integer id;

    private String name;

    /**
     * Numbered from 1.
     */
    private Integer number;

    /**
     * The id of the owning TrainingProgramTemplate, kept as a plain value rather than a reference.
     */
    private Integer trainingProgramTemplateId;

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

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Integer getTrainingProgramTemplateId() {
        return trainingProgramTemplateId;
    }

    public void setTrainingProgramTemplateId(Integer trainingProgramTemplateId) {
        this.trainingProgramTemplateId = trainingProgramTemplateId;
    }

    @Override
    public String toString() {
        // %s prints "null" for any field not yet set, so a half-built week still formats.
        return String.format("WeekTemplate [id=%s, name=%s, number=%s, trainingProgramTemplateId=%s]", id, name,
                number, trainingProgramTemplateId);
    }

}
