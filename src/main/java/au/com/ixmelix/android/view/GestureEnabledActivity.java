package au.com.ixmelix.android.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A convenient wrapper class for {@link android.app.Activity} to implement
 * {@link GestureDetector.OnGestureListener}.</br></br> Notes: When prompts you
 * to override any methods, just leave the default implementation untouched. The
 * gesture detection is done in the onFling callback which requires a
 * sub-methods onSwipe. the constants swipe_left, swipe_right, swipe_up,
 * swipe_down will be passed to the sub modules.
 */
public class GestureEnabledActivity extends Activity implements GestureDetector.OnGestureListener {

    private static final String TAG = "GestureEnabledActivity";

    public static final int SWIPE_UP = 1;

    public static final int SWIPE_DOWN = 2;

    public static final int SWIPE_LEFT = 3;

    public static final int SWIPE_RIGHT = 4;

    /**
     * These defaults of 100 only apply until onCreate replaces them with the device's scaled
     * configuration values.
     */
    private int swipeMinimumDistance = 100;

    private int swipeMinimumThresholdVelocity = 100;

    private GestureDetector gestureDetector;

    /**
     * Setup the gesture detector
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Detect the gesture
        gestureDetector = new GestureDetector(this, this);

        // Get the configuration of swipe threshold minimum distance and minimum threshold velocity
        final ViewConfiguration viewConfig = ViewConfiguration.get(this);
        // Paging touch slop is scaled to screen density, so the minimum swipe distance in pixels
        // grows on denser displays.
        swipeMinimumDistance = viewConfig.getScaledPagingTouchSlop(); // distance in pixels
        swipeMinimumThresholdVelocity = viewConfig.getScaledMinimumFlingVelocity(); // velocity
                                                                                    // display
                                                                                    // units per
                                                                                    // seconds
                                                                                    // (pixels per
                                                                                    // second)
    }

    /**
     * A Callback for getting touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch is routed through the detector; without this, onFling would never be called.
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * A callback to respond if the current motion falls down
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false from onDown can stop the detector receiving the rest of the gesture on
        // some views, so subclasses relying on flings may need to return true.
        return false;
    }

    /**
     * A callback to respond to the flinging of the current motion
     */
    @Override
    public boolean onFling(MotionEvent motionEventOne, MotionEvent motionEventTwo, float velocityX,
            float velocityY) {

        boolean fling = false;
        // The first event can be null when the down event was not delivered to the detector, so no
        // swipe is reported then.
        if (motionEventOne == null || motionEventTwo == null) {
            Log.d(TAG, "Either motion event 1 or 2 is null.");
        } else {
            Log.d(TAG, "onFling: " + motionEventOne.toString() + " velocity: "
                    + String.valueOf(velocityX) + " " + motionEventTwo.toString() + " velocity: "
                    + String.valueOf(velocityY));

            final float xDistance = Math.abs(motionEventOne.getX() - motionEventTwo.getX());
            final float yDistance = Math.abs(motionEventOne.getY() - motionEventTwo.getY());

            final float absXVelocity = Math.abs(velocityX);
            final float absYVelocity = Math.abs(velocityY);

            // Horizontal movement is checked first, so a diagonal fling that passes both
            // thresholds counts as left or right, never up or down.
            if (absXVelocity > swipeMinimumThresholdVelocity
                    && xDistance > swipeMinimumDistance) {
                // Screen x grows to the right, so a start x larger than the end x means the finger
                // moved leftwards.
                if (motionEventOne.getX() > motionEventTwo.getX()) {
                    onSwipe(SWIPE_LEFT);
                    Log.d(TAG, "Swiped right to left");
                } else {
                    onSwipe(SWIPE_RIGHT);
                    Log.d(TAG, "Swiped left to right");
                }
                fling = true;
            } else if (absYVelocity > swipeMinimumThresholdVelocity
                    && yDistance > swipeMinimumDistance) {
                // Screen y grows downwards, so a start y larger than the end y means the finger
                // moved up.
                if (motionEventOne.getY() > motionEventTwo.getY()) {
                    onSwipe(SWIPE_UP);
                    Log.d(TAG, "Swiped bottom to up");
                } else {
                    onSwipe(SWIPE_DOWN);
                    Log.d(TAG, "Swiped up to bottom");
                }
                fling = true;
            }
        }
        // True only when a swipe was dispatched, telling the detector the fling was consumed.
        return fling;
    }

    /**
     * Receives one of SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT or SWIPE_RIGHT; the default does nothing.
     */
    protected void onSwipe(int swipe) {
        // override default
    }

    /**
     * A callback to respond to long press.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
