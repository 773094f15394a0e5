package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that an activity passes on into swipes and double taps for its listener. A
 * horizontal swipe to the left reports 3 and one to the right reports 4.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
    /**
     * Listeners compare the reported direction against these constants.
     */
    static final int SWIPE_LEFT = 3;
    static final int SWIPE_RIGHT = 4;
    /**
     * Distance is in pixels along x. Velocity is in pixels per second, as onFling gives it.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private GestureDetector detector;
    private SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
        super();

        this.listener = listener;
        this.detector = new GestureDetector(context, this);
    }

    /**
     * The activity must pass every touch here, or the detector sees no gestures.
     */
    public void onTouchEvent(MotionEvent event) {
        this.detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without the first event no distance can be measured.
        if (e1 == null) return false;

        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();

        // Only a mainly horizontal move that is long and fast enough counts as a swipe.
        if (Math.abs(distanceX) < SWIPE_MIN_DISTANCE || Math.abs(distanceX) < Math.abs(distanceY)
                || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) return false;

        // A negative distance means the finger moved left: x 300 to 20 gives -280, which reports
        // SWIPE_LEFT.
        this.listener.onSwipe(distanceX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        this.listener.onDoubleTap();
        return true;
    }

    interface SimpleGestureListener {
        public void onSwipe(int direction);
        public void onDoubleTap();
    }
}
