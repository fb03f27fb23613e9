/*
 * Builds a week-by-week summary of a training plan's completed sessions, followed by a grand-total
 * row. report opens one readable database connection and loads the plan. For each week number from
 * 1 to the plan's duration, it loads that week and its activities. Every qualifying activity is
 * folded into two sets of maps keyed by activity type: fresh per-week maps, and plan-wide totals
 * maps that persist across weeks. Each process helper updates both sets in one call, and a week's
 * maps are formatted into its result row before the next week starts.
 */
package au.com.ixmelix.android.triathlon.free.service.plansummaryreport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.FormatUtils;
import au.com.ixmelix.android.triathlon.free.activity.ActivityUtils;
import au.com.ixmelix.android.triathlon.free.dao.TrainingProgramDao;
import au.com.ixmelix.android.triathlon.free.database.DatabaseManager;
import au.com.ixmelix.android.triathlon.free.domain.Activity;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.TrainingProgram;
import au.com.ixmelix.android.triathlon.free.domain.Week;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSummaryReportService {

    private final DatabaseManager databaseManager;
    private final TrainingProgramDao trainingProgramDao;


    /*================ CONSTRUCTOR  ================*/

    public PlanSummaryReportService(Context context) {
        // The DAO is given this same DatabaseManager, yet report still passes its own open
        // database handle into every DAO call.
        this.databaseManager = new DatabaseManager(context);
        this.trainingProgramDao = new TrainingProgramDao(this.databaseManager);
    }

   /*================ PUBLIC   ================*/

    public PlanSummaryReportResult report(Integer planId) {
        // Expects planId to name a stored plan whose weeks 1 to getDuration() all exist, since the
        // plan and each week are used straight after lookup.
        PlanSummaryReportResult result = new PlanSummaryReportResult();

        // One readable connection serves every query below and is closed in the finally block even
        // if a lookup or formatting step throws.
        SQLiteDatabase db = this.databaseManager.getReadableDatabase();
        try {

            // Initialise totals maps
            Map<String, Double> totalDistanceMap = new HashMap<String, Double>();
            // The totals maps are created once, outside the week loop, so they accumulate across
            // all weeks and feed only the final row.
            initDistanceMap(totalDistanceMap);
            Map<String, Long> totalDurationMap = new HashMap<String, Long>();
            initDurationMap(totalDurationMap);
            Map<String, Integer> totalNumberOfSessionsMap = new HashMap<String, Integer>();
            initNumberOfSessionsMap(totalNumberOfSessionsMap);

            TrainingProgram plan = this.trainingProgramDao.findById(planId, db);
            result.setPlanName(plan.getName());

            // Process weeks from w1 to wN
            for (int weekNumber = 1; weekNumber <= plan.getDuration(); weekNumber++) {
                // Weeks are fetched by number rather than from a list, so a plan with duration 0
                // yields only the totals row, with zero sessions and blank distances.
                Week week = this.trainingProgramDao.findWeekByTrainingProgramIdAndWeekNumber(plan.getId(), weekNumber, db);

                // The row label is the week's stored number, not the loop counter.
                PlanSummaryReportResult.Row row = result.addRow(week.getNumber().toString());

                List<Activity> activities = this.trainingProgramDao.findActivitiesByWeekId(week.getId(), db);

                // Initialise week map
                Map<String, Double> distanceMap = new HashMap<String, Double>();
                // Week maps are rebuilt for every week and pre-seeded with zeros, so the get calls
                // below find a value for each displayed type even when the week has no matching
                // activity.
                initDistanceMap(distanceMap);
                Map<String, Long> durationMap = new HashMap<String, Long>();
                initDurationMap(durationMap);
                Map<String, Integer> numberOfSessionsMap = new HashMap<String, Integer>();
                initNumberOfSessionsMap(numberOfSessionsMap);

                // Iterate through each activity and calculate totals
                for (Activity a : activities) {
                    // Each helper applies the same filter and adds the activity to both the week
                    // map and the totals map, so the totals maps end up as the sums of the week
                    // maps.
                    processDistance(distanceMap, totalDistanceMap, a);
                    processDuration(durationMap, totalDurationMap, a);
                    processNumberOfSessions(numberOfSessionsMap, totalNumberOfSessionsMap, a);
                }

                // A distance cell is an empty string when that sport's distance is exactly 0,
                // otherwise it is formatted to one decimal place; time and session cells are
                // always filled, so a sport with no sessions shows 0 sessions but a blank
                // distance, and weights have no distance cell at all.
                row.setTotals(false);
                // Set row totals
                row.setSwimKms((distanceMap.get(ActivityType.SWIM.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(distanceMap.get(ActivityType.SWIM.getType())).toString() : "");
                row.setSwimTime(DateUtils.getDuration(durationMap.get(ActivityType.SWIM.getType()), false));
                row.setSwimNumberOfSessions(numberOfSessionsMap.get(ActivityType.SWIM.getType()).toString());

                row.setRunKms((distanceMap.get(ActivityType.RUN.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(distanceMap.get(ActivityType.RUN.getType())).toString() : "");
                row.setRunTime(DateUtils.getDuration(durationMap.get(ActivityType.RUN.getType()), false));
                row.setRunNumberOfSessions(numberOfSessionsMap.get(ActivityType.RUN.getType()).toString());

                row.setCycleKms((distanceMap.get(ActivityType.BIKE.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(distanceMap.get(ActivityType.BIKE.getType())).toString() : "");
                row.setCycleTime(DateUtils.getDuration(durationMap.get(ActivityType.BIKE.getType()), false));
                row.setCycleNumberOfSessions(numberOfSessionsMap.get(ActivityType.BIKE.getType()).toString());

                row.setWeightsTime(DateUtils.getDuration(durationMap.get(ActivityType.WEIGHTS.getType()), false));
                row.setWeightsNumberOfSessions(numberOfSessionsMap.get(ActivityType.WEIGHTS.getType()).toString());

                // processTotal sums every value in the map, so types added on the fly, which have
                // no column of their own, still count toward the row's total time; for example
                // swim 30 min, run 45 min and 15 min of another type give 90 min.
                Long totalWeekDuration = this.processTotal(durationMap);
                row.setTotalTime(DateUtils.getDuration(totalWeekDuration, false));
                Integer totalWeekNumberOfSessions = this.processTotalNumberOfSessions(numberOfSessionsMap);
                row.setTotalNumberOfSessions(totalWeekNumberOfSessions.toString());
            }


            // Set last row to the total row
            PlanSummaryReportResult.Row totalRow = result.addRow("");
            // The totals row is added last with an empty label and flagged true; its cells follow
            // the same formatting rules as the week rows but read from the plan-wide maps.
            totalRow.setTotals(true);
            totalRow.setSwimKms((totalDistanceMap.get(ActivityType.SWIM.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(totalDistanceMap.get(ActivityType.SWIM.getType())).toString() : "");
            totalRow.setSwimTime(DateUtils.getDuration(totalDurationMap.get(ActivityType.SWIM.getType()), false));
            totalRow.setSwimNumberOfSessions(totalNumberOfSessionsMap.get(ActivityType.SWIM.getType()).toString());
            totalRow.setRunKms((totalDistanceMap.get(ActivityType.RUN.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(totalDistanceMap.get(ActivityType.RUN.getType())).toString() : "");
            totalRow.setRunTime(DateUtils.getDuration(totalDurationMap.get(ActivityType.RUN.getType()), false));
            totalRow.setRunNumberOfSessions(totalNumberOfSessionsMap.get(ActivityType.RUN.getType()).toString());
            totalRow.setCycleKms((totalDistanceMap.get(ActivityType.BIKE.getType()) != 0) ? FormatUtils.formatDoubleOneAfterDot(totalDistanceMap.get(ActivityType.BIKE.getType())).toString() : "");
            totalRow.setCycleTime(DateUtils.getDuration(totalDurationMap.get(ActivityType.BIKE.getType()), false));
            totalRow.setCycleNumberOfSessions(totalNumberOfSessionsMap.get(ActivityType.BIKE.getType()).toString());
            totalRow.setWeightsTime(DateUtils.getDuration(totalDurationMap.get(ActivityType.WEIGHTS.getType()), false));
            totalRow.setWeightsNumberOfSessions(totalNumberOfSessionsMap.get(ActivityType.WEIGHTS.getType()).toString());
            Long grandTotalDuration = this.processTotal(totalDurationMap);
            totalRow.setTotalTime(DateUtils.getDuration(grandTotalDuration, false));
            Integer grandTotalNumberOfSessions = this.processTotalNumberOfSessions(totalNumberOfSessionsMap);
            totalRow.setTotalNumberOfSessions(grandTotalNumberOfSessions.toString());

        } finally {
            db.close();
        }

        return result;
    }

    /*================ PRIVATE   ================*/

    private void initDurationMap(Map<String, Long> durationMap) {
        // Seeds the four sports that have a time column; any other type is inserted by
        // processDuration the first time it appears.
        durationMap.put(ActivityType.SWIM.getType(), 0l);
        durationMap.put(ActivityType.RUN.getType(), 0l);
        durationMap.put(ActivityType.BIKE.getType(), 0l);
        durationMap.put(ActivityType.WEIGHTS.getType(), 0l);
    }

    /**
     * Only swim, run and bike have a distance column, so only they are seeded; processDistance
     * adds other types on first use, and those entries are never displayed.
     */
    private void initDistanceMap(Map<String, Double> distanceMap) {
        distanceMap.put(ActivityType.SWIM.getType(), 0.0d);
        distanceMap.put(ActivityType.RUN.getType(), 0.0d);
        distanceMap.put(ActivityType.BIKE.getType(), 0.0d);
    }

    /**
     * Unlike the other two maps, this one also seeds OTHERS, whose count has no column but is
     * included by processTotalNumberOfSessions.
     */
    private void initNumberOfSessionsMap(Map<String, Integer> numberOfSessionsMap) {
        numberOfSessionsMap.put(ActivityType.SWIM.getType(), 0);
        numberOfSessionsMap.put(ActivityType.RUN.getType(), 0);
        numberOfSessionsMap.put(ActivityType.BIKE.getType(), 0);
        numberOfSessionsMap.put(ActivityType.WEIGHTS.getType(), 0);
        numberOfSessionsMap.put(ActivityType.OTHERS.getType(), 0);
    }

    /**
     * Sums every entry regardless of key; with the zero-seeded values the result is 0 rather than
     * null when nothing qualified.
     */
    private Long processTotal(Map<String, Long> durationMap) {
        Long totalDuration = 0l;
        for (Long duration : durationMap.values()) {
            totalDuration += duration;
        }

        return totalDuration;
    }

    /**
     * Example: swim 2, run 3, bike 1, weights 0 and others 1 give a total of 7, one more than the
     * visible session columns add up to.
     */
    private Integer processTotalNumberOfSessions(Map<String, Integer> totalNumberOfSessionsMap) {
        Integer totalNumberOfSessions = 0;
        for (Integer numberOfSessions : totalNumberOfSessionsMap.values()) {
            totalNumberOfSessions += numberOfSessions;
        }

        return totalNumberOfSessions;
    }

    private void processNumberOfSessions(Map<String, Integer> numberOfSessionsMap, Map<String, Integer> totalNumberOfSessionsMap, Activity a) {
        // Count the session if not a No Training or Triathlon Day and the activity has been completed
        String type = a.getType();
        // Each qualifying activity counts as exactly one session in both maps, whatever its
        // distance or duration.
        if (!ActivityType.isNoTraining(type) && !ActivityType.isTriathlonDay(type) && a.getCompleted()) {
            Integer existingNumberOfSessions = numberOfSessionsMap.get(type);
            numberOfSessionsMap.put(type, existingNumberOfSessions + 1);

            // Calculate the new total number of sessions
            Integer existingTotalNbOfSessions = (totalNumberOfSessionsMap.get(type) == null) ? 0 : totalNumberOfSessionsMap.get(type);
            totalNumberOfSessionsMap.put(type, existingTotalNbOfSessions + 1);
        }
    }

    private void processDistance(Map<String, Double> distanceMap, Map<String, Double> totalDistanceMap,
                                 Activity a) {
        // Add distance if not a No Training or Triathlon Day and the activity has been completed
        String type = a.getType();
        if (!ActivityType.isNoTraining(type) && !ActivityType.isTriathlonDay(type) && a.getCompleted()) {
            Double existingDistance = distanceMap.get(type);
            // A completed activity with no distance adds 0 here but is still counted as a session
            // by processNumberOfSessions.
            Double newDistance = (a.getDistance() == null) ? 0.0d : a.getDistance();
            // The null check lets a type not seeded by initDistanceMap start at its first
            // distance.
            distanceMap.put(type, (existingDistance == null) ? newDistance : existingDistance + newDistance);

            // Calculate the new total distance
            Double existingTotalDistance = (totalDistanceMap.get(type) != null) ? totalDistanceMap.get(type) : 0d;
            totalDistanceMap.put(type, existingTotalDistance + newDistance);
        }
    }

    private void processDuration(Map<String, Long> durationMap, Map<String, Long> totalDurationMap,
                                 Activity a) {
        // Add duration if not a No Training or Triathlon Day and the activity has been completed
        String type = a.getType();
        // The filter is the same as in processDistance and processNumberOfSessions, so an activity
        // contributes to all three measures or to none.
        if (!ActivityType.isNoTraining(type) && !ActivityType.isTriathlonDay(type) && a.getCompleted()) {
            Long existingDurationInMillis = durationMap.get(type);
            // Both maps hold sums of these converted values, which report later passes to
            // DateUtils.getDuration for display.
            Long newDurationInMillis = ActivityUtils.convertDurationToMillis(a.getDuration());
            durationMap.put(type, (existingDurationInMillis == null) ? newDurationInMillis : existingDurationInMillis + newDurationInMillis);

            // Calculate the new total duration
            Long existingTotalDuration = (totalDurationMap.get(type) == null) ? 0l : totalDurationMap.get(type);
            // Example: if a completed run converts to 2,700,000, that amount is added to both the
            // week's run entry and the plan's run total.
            totalDurationMap.put(type, existingTotalDuration + newDurationInMillis);
        }
    }


}
