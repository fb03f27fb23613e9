package au.com.ixmelix.android.triathlon.free.service.template;

/**
 * A training template together with the shop product that describes it, as one request or result
 * of the template service.
 */
public class TrainingTemplateContext {

	private Integer trainingProgramTemplateId;

	private String name;

	/**
	 * The description of the template's product.
	 */
	private String description;

	/**
	 * The number of weeks.
	 */
	private Integer duration;

	/**
	 * The name of a MegathlonProduct.SubCategory constant.
	 */
	private String eventType;

	public Integer getTrainingProgramTemplateId() {
		return trainingProgramTemplateId;
	}

	public void setTrainingProgramTemplateId(Integer trainingProgramTemplateId) {
		this.trainingProgramTemplateId = trainingProgramTemplateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	/**
	 * A name that matches no constant makes SubCategory.valueOf throw IllegalArgumentException,
	 * and a null name throws NullPointerException.
	 */
	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

}
