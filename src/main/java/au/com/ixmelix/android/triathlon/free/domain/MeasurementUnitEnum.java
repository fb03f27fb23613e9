/*
 * Two distance units. ActivityTemplate.getDescription matches the constant name "KMS", not the
 * description "Kms".
 */
package au.com.ixmelix.android.triathlon.free.domain;

public enum MeasurementUnitEnum {
    
    KMS("Kms"),
    MILES("Miles");
    
    private String description;
    
    private MeasurementUnitEnum(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }

}
