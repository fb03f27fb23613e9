package au.com.ixmelix.android.triathlon.free.service;

import au.com.ixmelix.android.activity.utils.StringUtils;
import au.com.ixmelix.android.triathlon.free.domain.MeasurementUnitEnum;

public class DistanceUnitService {

	/**
	 * Kilometres per statute mile.
	 */
	public static final Double RATIO = 1.609344;

	/**
	 * Convert a numeric distance value fromDistanceUnit to toDistanceUnit.
	 * 
	 * Very simple conversions as needed for this application hence no more than just two units.
	 * 
	 * @param distance
	 * @param fromDistanceUnit
	 * @param toDistanceUnit
	 * @return Converted value
	 */
	public Double convertToUnit(final Double distance, String fromDistanceUnit, String toDistanceUnit) {
		// A null distance returns 0 without checking the units.
		Double convertedDistance = 0d;
		
		if (distance != null) {
			if (StringUtils.isBlank(fromDistanceUnit)) {
				throw new IllegalArgumentException("'fromDistanceUnit' must be present.");
			}
			if (StringUtils.isBlank(toDistanceUnit)) {
				throw new IllegalArgumentException("'toDistanceUnit' must be present.");
			}
			// Names are compared with MeasurementUnitEnum names, so they must match case and
			// spelling exactly.
			if (!fromDistanceUnit.equals(toDistanceUnit)) {
				if (MeasurementUnitEnum.KMS.name().equals(fromDistanceUnit) &&
						MeasurementUnitEnum.MILES.name().equals(toDistanceUnit)) {
					// convert from kms to miles
					// TODO Check for data capture typos where the user has mistakenly
					// TODO put in miles, also, if units change across legs, the pref setting data will be corrupt
					convertedDistance = (distance / RATIO);
				} else if (MeasurementUnitEnum.MILES.name().equals(fromDistanceUnit) &&
						MeasurementUnitEnum.KMS.name().equals(toDistanceUnit)) {
					// convert from miles to kms
					convertedDistance = distance * RATIO;
				}
			} else {
				convertedDistance = distance;
			}
		}
		return convertedDistance;
	}
}
