/*
 * Callback for adding or editing a body weight on a chosen date, or deleting one by id.
 */
package au.com.ixmelix.android.megathlon.free.activity.tools;

import au.com.ixmelix.android.triathlon.free.domain.BodyMetric;

import java.util.Date;

public interface WeightChangeCallback {
    void addEditBodyWeight(Date selectedDate, BodyMetric bodyWeight);

    void deleteBodyWeight(Integer id);
}
