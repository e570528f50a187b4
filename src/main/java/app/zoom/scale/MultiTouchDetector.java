/*
 * Tracks one active pointer through multi-touch events so the base detector reads coordinates from
 * that pointer instead of whichever pointer sits at index 0. onTouchEvent first updates the
 * tracked pointer id from the action and then resolves that id to its current index. It then hands
 * the event to the base class, whose coordinate reads go through getPointerX and getPointerY.
 */
package app.zoom.scale;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import app.zoom.MotionActions;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiTouchDetector extends BaseTouchDetector {
    /**
     * -1 means no pointer is being tracked, as after ACTION_UP or ACTION_CANCEL.
     */
    private int pointerId = -1;
    private int pointerIndex = 0;

    public MultiTouchDetector(Context context) {
        super(context);
    }

    /**
     * Reads by the stored index and falls back to the primary pointer's X if that read throws.
     */
    @Override
    float getPointerX(MotionEvent ev) {
        try {
            return ev.getX(pointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getPointerY(MotionEvent ev) {
        try {
            return ev.getY(pointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionActions.getActionIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == this.pointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    this.pointerId = ev.getPointerId(newPointerIndex);

                    // Seeds the base class's last touch position from the new pointer, so the next
                    // movement is measured from where that pointer actually is.
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.pointerId = -1;
        }

        // With no tracked pointer, the index of pointer id 0 is looked up. findPointerIndex gives
        // -1 for an absent id, and the accessors' catch then falls back to the primary pointer.
        pointerIndex = ev.findPointerIndex(pointerId == -1 ? 0 : pointerId);

        return super.onTouchEvent(ev);
    }
}
