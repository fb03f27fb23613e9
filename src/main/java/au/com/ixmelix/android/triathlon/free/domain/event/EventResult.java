/*
 * Result of one event, with three rank and out-of-total pairs, a planned or actual type, a
 * personal best flag, and an ordered list of per-activity legs. It is serializable along with its
 * legs.
 */
package au.com.ixmelix.android.triathlon.free.domain.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventResult implements Serializable {

    private static final long serialVersionUID = 6792484014928791160L;

    private Integer id;

    private Integer eventId;

    /**
     * Ranks come in pairs with a matching OutOf total. For example, overallRank 12 with
     * overallRankOutOf 250 means 12th of 250.
     */
    private Integer overallRank;

    private Integer overallRankOutOf;

    private Integer ageDivisionRank;

    private Integer ageDivisionRankOutOf;

    private Integer genderRank;

    private Integer genderRankOutOf;

    private EventResultType type;

    private Boolean personalBest;

    /**
     * Starts as an empty list and has no setter, so it is never null after construction.
     */
    private List<EventResultLeg> eventResultLegs = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public EventResultType getType() {
        return type;
    }

    public void setType(EventResultType type) {
        this.type = type;
    }

    public Boolean getPersonalBest() {
        return personalBest;
    }

    public void setPersonalBest(Boolean personalBest) {
        this.personalBest = personalBest;
    }

    public Integer getOverallRank() {
        return overallRank;
    }

    public void setOverallRank(Integer overallRank) {
        this.overallRank = overallRank;
    }

    public Integer getOverallRankOutOf() {
        return overallRankOutOf;
    }

    public void setOverallRankOutOf(Integer overallRankOutOf) {
        this.overallRankOutOf = overallRankOutOf;
    }

    public Integer getAgeDivisionRank() {
        return ageDivisionRank;
    }

    public void setAgeDivisionRank(Integer ageDivisionRank) {
        this.ageDivisionRank = ageDivisionRank;
    }

    public Integer getAgeDivisionRankOutOf() {
        return ageDivisionRankOutOf;
    }

    public void setAgeDivisionRankOutOf(Integer ageDivisionRankOutOf) {
        this.ageDivisionRankOutOf = ageDivisionRankOutOf;
    }

    public Integer getGenderRank() {
        return genderRank;
    }

    public void setGenderRank(Integer genderRank) {
        this.genderRank = genderRank;
    }

    public Integer getGenderRankOutOf() {
        return genderRankOutOf;
    }

    public void setGenderRankOutOf(Integer genderRankOutOf) {
        this.genderRankOutOf = genderRankOutOf;
    }

    /**
     * Appends in call order and allows duplicates. It does not set the leg's eventResultId, so the
     * caller has to link the two.
     */
    public void addEventResultLeg(EventResultLeg eventResultLeg) {
        this.eventResultLegs.add(eventResultLeg);
    }

    /**
     * Returns the live list, not a copy, so changes by callers alter this result directly.
     */
    public List<EventResultLeg> getEventResultLegs() {
        return this.eventResultLegs;
    }

}
