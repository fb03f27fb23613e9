/*
 * Holds one target distance in both kilometres and miles; the calculator reads the kilometre value
 * when the unit is KMS and the miles value otherwise.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

/**
 * TargetDistance. Each activity has a list of target distances.
 */
public final class TargetDistance {
    private Double distanceInKms;
    private Double distanceInMiles;

    public TargetDistance(final Double distanceInKms, final Double distanceInMiles) {
	super();
	this.distanceInKms = distanceInKms;
	this.distanceInMiles = distanceInMiles;
    }

    public Double getDistanceInKms() {
	return distanceInKms;
    }

    public void setDistanceInKms(Double distanceInKms) {
	this.distanceInKms = distanceInKms;
    }

    public Double getDistanceInMiles() {
	return distanceInMiles;
    }

    public void setDistanceInMiles(Double distanceInMiles) {
	this.distanceInMiles = distanceInMiles;
    }

}
