package app.zoom.scale;

import android.view.MotionEvent;

/**
 * Contract for detectors that turn motion events into drag, fling and scale callbacks.
 */
public interface ScaleDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isInProgress();

    void setListener(ScaleListener listener);

    boolean canDrag();
}
