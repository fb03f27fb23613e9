/*
 * Builds a display string for an activity's speed or pace from its distance, unit name and time
 * taken. It returns an empty string when distance or time is null or zero. Runs give minutes per
 * km or mile, swims give minutes per 100 m or 100 y, and any other activity type gives distance
 * per hour.
 */
package au.com.ixmelix.android.triathlon.free.service;

import au.com.ixmelix.android.activity.utils.DateUtils;
import au.com.ixmelix.android.activity.utils.FormatUtils;
import au.com.ixmelix.android.triathlon.free.domain.ActivityType;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

public final class SpeedService {

	private SpeedService() {
	}

	public static String calculate(String distanceUnit, ActivityType activityType, Double distance, Long timeTaken) {
		String s = "";
		// This guard rules out division by zero in every branch below.
		if (distance!=null && distance!=0 && timeTaken!=null && timeTaken!=0) {
			switch (activityType) {
				default:
					Double bikeSpeed = distance / DateUtils.getHours(timeTaken);
					// Any unit name other than KMS is labelled as miles; for example, 40 km over
					// 1.5 hours is 40 / 1.5.
					s = String.format("%s %s/hr", FormatUtils.formatDouble(bikeSpeed), (distanceUnit.equals(MeasurementUnitEnum.KMS.name())? "km": "mile"));
					break;
				case RUN:
					// Pace, not speed: 26 minutes over 5 km gives 5.2.
					Double runSpeed = DateUtils.getMinutes(timeTaken) / distance;
					int runSpeedAsInteger = runSpeed.intValue();
					// Continuing the example, 5.2 becomes 5 and 0.2 × 60 = 12 seconds, giving
					// "5:12 min/km"; part-seconds are dropped.
					Double runSpeedDecimalPart = (runSpeed - runSpeedAsInteger) * 60;
					int runSpeedSecondsAsInteger = runSpeedDecimalPart.intValue();
					s = String.format("%s:%02d min/%s", runSpeedAsInteger, runSpeedSecondsAsInteger, (distanceUnit.equals(MeasurementUnitEnum.KMS.name())? "km": "mile"));
					break;
				case SWIM:
					// pace per 100 metres, or per 100 yards when the distance is in miles
					Double numberOfHundreds = 0D;
					Double swimSpeed = 0d;
					if(distanceUnit.equals(MeasurementUnitEnum.KMS.name())) {
						// 1.5 km is 15 hundreds of metres.
						numberOfHundreds=(distance * 10);
						swimSpeed = DateUtils.getMinutes(timeTaken) / numberOfHundreds;
					} else {
						// One mile is 1760 yards, or 17.6 hundreds of yards, so 0.5 mile gives
						// 8.8.
						numberOfHundreds=(distance * 1.76)*10;
						swimSpeed = DateUtils.getMinutes(timeTaken) / numberOfHundreds;
					}
					int swimSpeedAsInteger = swimSpeed.intValue();
					Double swimSpeedDecimalPart = (swimSpeed - swimSpeedAsInteger) * 60;
					int swimSpeedSecondsAsInteger = swimSpeedDecimalPart.intValue();
					s = String.format("%s:%02d min/100%s", swimSpeedAsInteger, swimSpeedSecondsAsInteger, (distanceUnit.equals(MeasurementUnitEnum.KMS.name())? "m": "y"));
					break;
			}
		}
		return s;
	}

}
