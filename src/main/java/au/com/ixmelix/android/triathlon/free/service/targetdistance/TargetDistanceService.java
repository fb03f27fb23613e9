/*
 * Holds fixed race-distance tables for swim, bike and run and assembles them into ordered
 * competition legs for a chosen race category. The constructor fills one five-entry list per
 * sport, ordered from the shortest race format to the longest. The index constants pick a format's
 * position in every list. getTargetDistancesBySubCategory reads each leg's entry through
 * getDistances, so list order and constants must stay in step.
 */
package au.com.ixmelix.android.triathlon.free.service.targetdistance;

import au.com.ixmelix.android.megathlon.free.activity.tools.fatigue.TargetDistance;
import au.com.ixmelix.android.megathlon.free.billing.MegathlonProduct;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetDistanceService {

    /**
     * Only RUN, BIKE and SWIM keys are filled; a lookup for any other type returns null.
     */
    private Map<ActivityType, List<TargetDistance>> distanceMap = new HashMap<ActivityType, List<TargetDistance>>();

    /**
     * Positions into each sport's list; every list needs an entry at each of these indexes, in
     * this order, or a leg gets the wrong distance or an IndexOutOfBoundsException.
     */
    private static final int HALF_SPRINT = 0;
    private static final int SPRINT = 1;
    private static final int OLYMPIC = 2;
    private static final int HALF_IRONMAN = 3;
    private static final int IRONMAN = 4;

    /**
     * Every instance builds the same three lists; this class never changes them afterwards.
     */
    public TargetDistanceService() {

        // Initialise target distance map. Distance should be ordered from smallest to greatest.
        List<TargetDistance> runDistances = new ArrayList<TargetDistance>();
        // The first value rises strictly along each list, here 2.5, 5, 10, 21.1, 42.2, matching
        // the shortest-to-longest order the index constants assume.
        runDistances.add(new TargetDistance(2.5d, 1.55d)); // Half Sprint triathlon
        runDistances.add(new TargetDistance(5d, 3.1d)); // Sprint triathlon
        runDistances.add(new TargetDistance(10d, 6.2d)); // Olympic triathlon
        runDistances.add(new TargetDistance(21.1d, 13.1d)); // Half Ironman triathlon
        runDistances.add(new TargetDistance(42.2d, 26.2d)); // Ironman triathlon
        distanceMap.put(ActivityType.RUN, runDistances);

        List<TargetDistance> bikeDistances = new ArrayList<TargetDistance>();
        bikeDistances.add(new TargetDistance(10d, 6.2d));  // Half Sprint triathlon
        bikeDistances.add(new TargetDistance(20d, 12.4d)); // Sprint triathlon
        bikeDistances.add(new TargetDistance(40d, 24.8d)); // Olympic triathlon
        bikeDistances.add(new TargetDistance(90d, 55.9d)); // Half Ironman
        bikeDistances.add(new TargetDistance(180d, 111.8d)); // Ironman Triathlon
        distanceMap.put(ActivityType.BIKE, bikeDistances);

        List<TargetDistance> swimDistances = new ArrayList<TargetDistance>();
        swimDistances.add(new TargetDistance(0.375d, 0.235d)); // Half Sprint triathlon
        swimDistances.add(new TargetDistance(0.75d, 0.47d)); // Sprint triathlon
        swimDistances.add(new TargetDistance(1.5d, 0.93d)); // Olympic triathlon
        swimDistances.add(new TargetDistance(1.9d, 1.2d)); // Half Ironman triathlon
        swimDistances.add(new TargetDistance(3.8d, 2.4d)); // Full Ironman triathlon
        distanceMap.put(ActivityType.SWIM, swimDistances);

    }


    /**
     * Returns the stored list itself, so a caller that changes it alters what later calls see;
     * returns null for a type without a table.
     */
    public List<TargetDistance> getDistances(ActivityType type) {
        return distanceMap.get(type);
    }

    /**
     * Each leg gets its race position starting at 1, its sport and the table entry for the chosen
     * format; for example, OLYMPIC_TRIATHLON reads index 2 from each list, giving first values of
     * swim 1.5, bike 40 and run 10.
     */
    public List<CompetitionLeg> getTargetDistancesBySubCategory(MegathlonProduct.SubCategory subCategory) {
        List<CompetitionLeg> result = new ArrayList<CompetitionLeg>();

        // Switching on a null subCategory throws NullPointerException; a subcategory with no case
        // below matches nothing and yields an empty list.
        switch (subCategory) {
            case HALF_SPRINT_TRIATHLON:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(HALF_SPRINT)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(HALF_SPRINT)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(HALF_SPRINT)));
                break;
            case SPRINT_TRIATHLON:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(SPRINT)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(SPRINT)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(SPRINT)));
                break;
            case OLYMPIC_TRIATHLON:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(OLYMPIC)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(OLYMPIC)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(OLYMPIC)));
                break;
            case HALF_IRONMAN:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(HALF_IRONMAN)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(HALF_IRONMAN)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(HALF_IRONMAN)));
                break;
            case IRONMAN:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(IRONMAN)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(IRONMAN)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(IRONMAN)));
                break;
            // Aquathlons have only two legs, swim then run, both taken from the same format index.
            case SPRINT_AQUATHLON:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(SPRINT)));
                result.add(new CompetitionLeg(2, ActivityType.RUN, getDistances(ActivityType.RUN).get(SPRINT)));
                break;
            case OLYMPIC_AQUATHLON:
                result.add(new CompetitionLeg(1, ActivityType.SWIM, getDistances(ActivityType.SWIM).get(OLYMPIC)));
                result.add(new CompetitionLeg(2, ActivityType.RUN, getDistances(ActivityType.RUN).get(OLYMPIC)));
                break;
            // Duathlons run, ride, then run again, with the final run one format shorter than the
            // first: 5 then 2.5 here, and 10 then 5 in the Olympic case.
            case SPRINT_DUATHLON:
                result.add(new CompetitionLeg(1, ActivityType.RUN, getDistances(ActivityType.RUN).get(SPRINT)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(SPRINT)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(HALF_SPRINT)));
                break;
            case OLYMPIC_DUATHLON:
                result.add(new CompetitionLeg(1, ActivityType.RUN, getDistances(ActivityType.RUN).get(OLYMPIC)));
                result.add(new CompetitionLeg(2, ActivityType.BIKE, getDistances(ActivityType.BIKE).get(OLYMPIC)));
                result.add(new CompetitionLeg(3, ActivityType.RUN, getDistances(ActivityType.RUN).get(SPRINT)));
                break;
        }

        // The list is in race order, matching the position numbers given to each CompetitionLeg.
        return result;
    }
}
