package au.com.ixmelix.android.triathlon.free.service.totalizer;

/**
 * {@code WeeklySummaryItem} represents a row within the weekly summary screen.
 */
public class WeeklySummaryItem implements Comparable<WeeklySummaryItem> {

    private String activityType;
    
    private TotalRecord totalRecord;
    
    /**
     * Create a new {@code WeeklySummaryItem} instance with the given activity
     * type and total records.
     * 
     * @param activityType includes run, swim, cycle and total
     * @param totalRecord the corresponding activity type total records
     */
    public WeeklySummaryItem(String activityType, TotalRecord totalRecord) {
        this.activityType = activityType;
        this.totalRecord = totalRecord;
    }
    
    /**
     * The activity type for this summary item which includes run, swim, cycle
     * or total.
     * 
     * @return run, swim, cycle or total
     */
    public String getActivityType() {
        return activityType;
    }

    /**
     * The corresponding {@link TotalRecord} for this activity type.
     *  
     * @return the {@code TotalRecord}
     */
    public TotalRecord getTotalRecord() {
        return totalRecord;
    }

    /**
     * Sort the duration in descending order.
     */
    @Override
    public int compareTo(WeeklySummaryItem another) {
        // When either duration is null the items compare as equal, so null durations keep no fixed
        // place in a sort rather than throwing.
        if (totalRecord.getDuration() != null && another.totalRecord.getDuration() != null) {
            // Arguments are swapped so that the longer duration sorts first, giving descending
            // order.
            return another.totalRecord.getDuration().compareTo(totalRecord.getDuration());
        }
        return 0;
    }
    
}
