/*
 * Days of the week, each with a numeric id plus Android string and view resource ids from the
 * shared R class. getById turns a stored number back into a day.
 */
package au.com.ixmelix.android.triathlon.free.domain;

import au.com.ixmelix.android.megathlon.common.R;

public enum WeekDayEnum {

    /**
     * Ids run from 1 to 7, starting on Monday.
     */
    MONDAY(1, R.string.monday, R.id.monday),
    TUESDAY(2, R.string.tuesday, R.id.tuesday),
    WEDNESDAY(3, R.string.wednesday, R.id.wednesday),
    THURSDAY(4, R.string.thursday, R.id.thursday),
    FRIDAY(5, R.string.friday, R.id.friday),
    SATURDAY(6, R.string.saturday, R.id.saturday),
    SUNDAY(7, R.string.sunday, R.id.sunday);

    private int id;
    /**
     * Holds an R.string id, not text, so callers must resolve it through resources before showing
     * it.
     */
    private int description;
    private int resourceId;

    private WeekDayEnum(int id, int description, int resourceId) {
        this.id = id;
        this.description = description;
        this.resourceId = resourceId;
    }

    /**
     * Linear search over the seven constants. Any id outside 1 to 7, such as 0 or 8, throws
     * IllegalArgumentException instead of returning null.
     */
    public static WeekDayEnum getById(int id) {
        for (WeekDayEnum value : WeekDayEnum.values()) {
            if (value.id == id) {
                return value;
            }
        }
        throw new IllegalArgumentException("Value could not be match by id.");
    }

    public int getId() {
        return id;
    }

    public int getDescription() {
        return description;
    }

    public int getResourceId() {
        return resourceId;
    }
}
