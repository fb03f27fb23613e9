package au.com.ixmelix.android.triathlon.free.domain;

import java.util.Date;

/**
 * A pair of running shoes and the distance run in them.
 */
public class RunningShoe {

    private Integer id;

    private String name;

    private String description;

    private Date created;

    /**
     * Starts as false, so a new shoe is not the default until set. The shoe spinner unboxes this
     * value, so setting it to null makes that selection throw.
     */
    private Boolean defaultShoe = false;

    private Integer numberOfNotifications;

    /**
     * Worked out from the sessions run in this shoe; not stored with the shoe.
     */
    private Double coveredDistance;

    /**
     * The name of a MeasurementUnitEnum constant.
     */
    private String coveredDistanceUnit;

    /**
     * The spinner finds the current shoe by matching this id.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Boolean getDefaultShoe() {
        return defaultShoe;
    }

    public void setDefaultShoe(Boolean defaultShoe) {
        this.defaultShoe = defaultShoe;
    }

    public Integer getNumberOfNotifications() {
        return numberOfNotifications;
    }

    public void setNumberOfNotifications(Integer numberOfNotifications) {
        this.numberOfNotifications = numberOfNotifications;
    }

    public Double getCoveredDistance() {
        return coveredDistance;
    }

    public void setCoveredDistance(Double coveredDistance) {
        this.coveredDistance = coveredDistance;
    }

    public String getCoveredDistanceUnit() {
        return coveredDistanceUnit;
    }

    public void setCoveredDistanceUnit(String coveredDistanceUnit) {
        this.coveredDistanceUnit = coveredDistanceUnit;
    }

    /**
     * The text shown for the shoe in lists and spinners.
     */
    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }

}
