/*
 * Constant broadcast action strings for changes to training templates, off-plan training and
 * training activities. The private constructor keeps the class from being instantiated.
 */
package au.com.ixmelix.android.megathlon.free.receiver;

public final class ReceiverActions {

    public static final String ACTION_TRAINING_TEMPLATE_ACTIVITY_CHANGE = "au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_TEMPLATE_ACTIVITY_CHANGE";
    public static final String ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE = "au.com.ixmelix.android.megathlon.free.activity.ACTION_OFF_PLAN_TRAINING_ACTIVITY_CHANGE";
    public static final String ACTION_TRAINING_ACTIVITY_CHANGE = "au.com.ixmelix.android.megathlon.free.activity.ACTION_TRAINING_ACTIVITY_CHANGE";

    private ReceiverActions() {
        // Do nothing.
    }

}
