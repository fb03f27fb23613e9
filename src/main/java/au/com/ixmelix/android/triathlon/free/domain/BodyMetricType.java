/*
 * Body measurements a user can record, each looked up by its label, with NO_METRIC as the fallback
 * value.
 */
package au.com.ixmelix.android.triathlon.free.domain;

public enum BodyMetricType {
    
    WEIGHT("Weight"),
    SLEEP_HOURS("Sleep Hours"),
    NO_METRIC("No metrics");
    
    private String type;
    
    private BodyMetricType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }
    
    /**
     * Any label that matches no constant, including null, yields NO_METRIC.
     */
    public static BodyMetricType getByType(String inputType) {
        
        for (BodyMetricType bodyMetricType : BodyMetricType.values()) {
            if (bodyMetricType.getType().equals(inputType)) {
                return bodyMetricType;
            }
        }
        
        return NO_METRIC;
    }
    
    /**
     * Leaves out NO_METRIC, so only the two real metric labels are returned, in a new array on
     * each call.
     */
    public static String[] findAll() {
        return new String[] {
            BodyMetricType.WEIGHT.getType(),
            BodyMetricType.SLEEP_HOURS.getType()
        };
    }
}
