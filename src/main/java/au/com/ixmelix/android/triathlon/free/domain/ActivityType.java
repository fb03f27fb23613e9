/*
 * Fixed set of activity kinds, each paired with a readable label that the static helpers compare
 * raw strings against.
 */
package au.com.ixmelix.android.triathlon.free.domain;

public enum ActivityType {

    SWIM("Swim"),
    TRANSITION_1("Transition 1"),
    BIKE("Bike"),
    TRANSITION_2("Transition 2"),
    RUN("Run"),
    WEIGHTS("Weights"),
    OTHERS("Others"),
    INJURY("Injury"),
    NO_TRAINING("No training"),
    TRIATHLON_DAY("Triathlon Day");

    private String type;

    private ActivityType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Looks up by label rather than by constant name, so "Bike" gives BIKE but "BIKE" gives
     * NO_TRAINING. Any unknown value or null falls back to NO_TRAINING rather than throwing.
     */
    public static ActivityType getByType(String type) {

        for (ActivityType activityType : ActivityType.values()) {
            if (activityType.getType().equals(type)) {
                return activityType;
            }
        }

        return NO_TRAINING;
    }

    /**
     * Each of these checks compares the label with equals, so a null argument returns false and
     * case must match exactly.
     */
    public static boolean isInjury(String activityType) {
        return INJURY.getType().equals(activityType);
    }

    public static boolean isOthers(String activityType) {
        return OTHERS.getType().equals(activityType);
    }

    public static boolean isNoTraining(String activityType) {
        return NO_TRAINING.getType().equals(activityType);
    }

    public static boolean isTriathlonDay(String activityType) {
        return TRIATHLON_DAY.getType().equals(activityType);
    }
    
    public static boolean isRun(String activityType) {
        return RUN.getType().equals(activityType);
    }

}
