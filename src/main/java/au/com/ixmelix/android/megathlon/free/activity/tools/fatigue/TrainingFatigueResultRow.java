package au.com.ixmelix.android.megathlon.free.activity.tools.fatigue;

import java.io.Serializable;

/**
 * One row of the fatigue calculator's result: a distance with its predicted time and speed. Rows
 * sort by distance, shortest first.
 */
public class TrainingFatigueResultRow implements Serializable, Comparable<TrainingFatigueResultRow> {

    /**
     * Changing it makes rows serialized before unreadable.
     */
    private static final long serialVersionUID = 2597573532028856046L;

    /**
     * The distance as shown, with its unit, such as "10.0 Kms".
     */
    private String distance;

    /**
     * The numeric distance, used for ordering because the text does not sort by value.
     */
    private Double distanceAsDouble;

    private String time;

    private String speed;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceAsDouble(Double distanceAsDouble) {
        this.distanceAsDouble = distanceAsDouble;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    @Override
    public int compareTo(TrainingFatigueResultRow another) {
        // Both rows need distanceAsDouble set, or this throws NullPointerException. Numeric order
        // puts 5.0 before 10.0, whereas the strings "10.0 Kms" and "5.0 Kms" would sort the other
        // way.
        return distanceAsDouble.compareTo(another.distanceAsDouble);
    }

}
