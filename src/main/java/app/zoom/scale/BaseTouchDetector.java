package app.zoom.scale;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer detection: a move past the touch slop starts a drag, reported in steps, and an up
 * fast enough after a drag reports a fling.
 */
public class BaseTouchDetector implements ScaleDetector {
    protected ScaleListener listener;
    float lastTouchX;
    float lastTouchY;
    private final float touchSlop;
    private final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    public BaseTouchDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    float getPointerX(MotionEvent ev) {
        return ev.getX();
    }

    float getPointerY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = getPointerX(ev);
                lastTouchY = getPointerY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getPointerX(ev), y = getPointerY(ev);
                float dx = x - lastTouchX, dy = y - lastTouchY;
                if (!dragging) {
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                recycle();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastTouchX = getPointerX(ev);
                    lastTouchY = getPointerY(ev);
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                recycle();
                break;
        }
        return true;
    }

    private void recycle() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    @Override
    public boolean isInProgress() {
        return false;
    }

    @Override
    public void setListener(ScaleListener listener) {
        this.listener = listener;
    }

    /**
     * True while a drag is under way, once the pointer has moved past the touch slop.
     */
    @Override
    public boolean canDrag() {
        return dragging;
    }
}
