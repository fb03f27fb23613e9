package au.com.ixmelix.android.triathlon.free.service.targetdistance;

import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TargetDistance;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

/**
 * One leg of a race, such as the swim of a triathlon, with its standard distance.
 */
public class CompetitionLeg {

    /**
     * Numbered from 1 in race order.
     */
    private int order;

    private ActivityType activityType;

    private TargetDistance distance;

    /**
     * The order is not checked against other legs, so numbering them from 1 without gaps is left
     * to whoever builds them.
     */
    public CompetitionLeg(int order, ActivityType activityType, TargetDistance distance) {
        this.order = order;
        this.activityType = activityType;
        this.distance = distance;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public TargetDistance getDistance() {
        return distance;
    }

}
