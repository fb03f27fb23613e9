/*
 * Turns two timed tests over different distances into a fatigue rate and a table of predicted
 * times. calculate converts each test's hours, minutes and seconds to seconds and derives the
 * fatigue rate only when the longer test is exactly twice the shorter. It then builds one row per
 * target distance of the activity from the power-law prediction in calculateTime. Each test
 * distance also gets its own row with its measured time, unless isDistanceInTarget finds it
 * already among the targets. Rows are sorted before the result is logged and returned.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.FormatUtils;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;
import au.com.ixmelix.android.triathlon.free.service.SpeedService;
import au.com.ixmelix.android.triathlon.free.service.targetdistance.TargetDistanceService;

import java.util.Collections;
import java.util.List;

/**
 * Fatigue calculator
 */
public final class TrainingFatigueCalculatorService {

    /**
     * Calculates the fatigue.
     * 
     * @param input the input
     * @return the result
     */
    public TrainingFatigueResult calculate(final TrainingFatigueInput input) {
	final TrainingFatigueResult result = new TrainingFatigueResult();

	// Note - it is possible to calculate the fatigue rate if and only if tt2Distance = 2 x tt1Distance
	final MeasurementUnitEnum unit = input.getUnit();

	// Training Test 1 - Shorter Distance
	final Double tt1Distance = input.getTt1Distance();
	// All three duration parts must be non-null, as unboxing a null Integer throws; 0 h 20 min 0 s
	// gives 1200 seconds.
	final Integer tt1Seconds = input.getTt1DurationSeconds() + (input.getTt1DurationMinutes() * 60) + (input.getTt1DurationHours() * 60 * 60);

	// Training Test 2 - Longer Distance
	final Double tt2Distance = input.getTt2Distance();
	final Integer tt2Seconds = input.getTt2DurationSeconds() + (input.getTt2DurationMinutes() * 60) + (input.getTt2DurationHours() * 60 * 60);

	final double distanceRatio = (tt2Distance / tt1Distance);
	// The exact double comparison means distances of 5 and 10 qualify but 5 and 10.1 mark the rate
	// not applicable, leaving fatigueRate null.
	if (distanceRatio == 2.0) {
	    // Extra time of the second test beyond double the first, as a percentage of the first: 5
	    // km in 1200 s and 10 km in 2520 s give (2520 - 2400) / 1200 * 100 = 10.
	    final Double fatigueRate = (((tt2Seconds - (tt1Seconds * ( tt2Distance / tt1Distance ))) / tt1Seconds) * 100D);
	    result.setFatigueRate(FormatUtils.formatDouble(fatigueRate) + "%");
	    result.setFatigueRateNotApplicable(false);
	} else {
	    result.setFatigueRateNotApplicable(true);
	}
	result.setActivityType(input.getActivityType());

	final List<TargetDistance> targetDistances = new TargetDistanceService().getDistances(input.getActivityType());

	// Check the Target distances to see if the distance for TT1 or TT2 exists in the list. If it doesn't, then
	// add it to the rows.

	if (!isDistanceInTarget(targetDistances, tt1Distance, unit)) {
	    // A test distance that is not a target still appears, with its measured rather than
	    // predicted time; DateUtils and SpeedService are given milliseconds.
	    final TrainingFatigueResultRow row = new TrainingFatigueResultRow();
	    row.setDistanceAsDouble( tt1Distance );
	    row.setDistance(tt1Distance + " " + unit.getDescription());
	    row.setTime(DateUtils.getDuration(tt1Seconds * 1000L));
	    row.setSpeed( SpeedService.calculate( unit.name(), input.getActivityType(), tt1Distance, (tt1Seconds * 1000L) ));
	    result.addRow(row);
	}
	if (!isDistanceInTarget(targetDistances, tt2Distance, unit)) {
	    final TrainingFatigueResultRow row = new TrainingFatigueResultRow();
	    row.setDistanceAsDouble( tt2Distance );
	    row.setDistance(tt2Distance + " " + unit.getDescription());
	    row.setTime(DateUtils.getDuration(tt2Seconds * 1000L));
	    row.setSpeed( SpeedService.calculate( unit.name(), input.getActivityType(), tt2Distance, (tt2Seconds * 1000L) ));
	    result.addRow(row);
	}

	// Foreach target distance of an activity, calculate the time by using the formula TT2 and TT1 and the Fatigue index
	for (TargetDistance targetDistance : targetDistances) {
	    // Same unit choice as isDistanceInTarget: KMS picks kilometres, and every other unit picks
	    // miles.
	    final Double distance;
	    if (unit.equals(MeasurementUnitEnum.KMS)) {
		distance = targetDistance.getDistanceInKms();
	    } else {
		distance = targetDistance.getDistanceInMiles();
	    }

	    // Calculate time predictor MILLISECONDS
	    final Long timeEstimate = (long) ( 1000 * calculateTime(tt1Seconds, tt2Seconds, tt1Distance, tt2Distance, distance) );

	    final TrainingFatigueResultRow row = new TrainingFatigueResultRow();
	    row.setDistanceAsDouble( distance );
	    row.setDistance(distance + " " + unit.getDescription());
	    // timeEstimate is calculateTime's seconds times 1000, truncated to a whole millisecond by
	    // the long cast.
	    row.setTime(DateUtils.getDuration(timeEstimate));
	    row.setSpeed( SpeedService.calculate( unit.name(), input.getActivityType(), distance, timeEstimate));
	    result.addRow(row);
	}


	// Sorting uses the rows' natural ordering, so test rows added before the loop end up among the
	// target rows rather than at the front.
	Collections.sort( result.getRows() );


	result.log();

	return result;
    }

    /**
     * Fits time as a power of distance through both tests. The exponent is
     * log(target/tt1)/log(tt2/tt1), so a target equal to tt1 returns tt1Seconds and one equal to
     * tt2 returns tt2Seconds. With 1200 s for 5 and 2520 s for 10, a target of 20 gives exponent 2
     * and 1200 * 2.1^2 = 5292 s.
     */
    private Double calculateTime(final Integer tt1Seconds, final Integer tt2Seconds, final Double tt1Distance, final Double tt2Distance,
	    final Double targetDistance) {

	final Double toThePowerOf = ( Math.log((targetDistance / tt1Distance)) / Math.log( (tt2Distance / tt1Distance)) );
	return tt1Seconds * (Math.pow( (tt2Seconds / Double.valueOf(tt1Seconds)), toThePowerOf ));
    }

    private boolean isDistanceInTarget(final List<TargetDistance> targetDistances, final Double distance, final MeasurementUnitEnum unit) {
	for (TargetDistance targetDistance : targetDistances) {
	    final Double targetValue;
	    if (unit.equals(MeasurementUnitEnum.KMS)) {
		targetValue = targetDistance.getDistanceInKms();
	    } else {
		targetValue = targetDistance.getDistanceInMiles();
	    }

	    // Matches only on exact equality, so 10.0 matches a 10.0 target but 9.99 does not; an
	    // empty target list always yields false.
	    if (targetValue.compareTo(distance) == 0) {
		return true;
	    }
	}
	return false;
    }

}
