/*
 * An ImageView for one bubble whose screen position lives in two Rebound springs, one per axis.
 * Every spring update calls BubbleManager.place, which moves either the bubble inside the
 * container or the whole wrapped window. Touch handling tells taps from drags by the system touch
 * slop. It reports to the manager in order: startDrag once, drag for each move, then release; a
 * gesture that never moves reports tap alone.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.io.Serializable;

import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleManager;

/**
 * One bubble. Its place on the screen is the value of its two springs; a tap opens or closes its
 * panel and a drag moves it, through the manager.
 */
@SuppressLint("ViewConstructor")
public class BubbleHead<T extends Serializable> extends ImageView {
    private final BubbleManager<T> manager;
    private final T key;
    private final boolean sticky;
    private final Spring horizontalSpring;
    private final Spring verticalSpring;
    private final int touchSlop;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, and the bubble's spring position at
     * that moment. A drag adds the finger's offset from the first pair to the second: a bubble at
     * x 100 dragged 30 px right goes to 130.
     */
    private float downX, downY;
    private int startX, startY;
    /**
     * Whether the current gesture has passed the touch slop; once true, it stays so until the next
     * ACTION_DOWN.
     */
    private boolean moved;

    public BubbleHead(Context context, BubbleManager<T> manager, SpringSystem springSystem, T key, boolean sticky) {
        super(context);
        this.manager = manager;
        this.key = key;
        this.sticky = sticky;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        SimpleSpringListener placer = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                BubbleHead.this.manager.place(BubbleHead.this);
            }
        };
        horizontalSpring = springSystem.createSpring().addListener(placer);
        verticalSpring = springSystem.createSpring().addListener(placer);
    }

    public T getKey() {
        return key;
    }

    /** A sticky bubble stays when dropped on the close target. */
    public boolean isSticky() {
        return sticky;
    }

    /** Its value is the bubble's top on the screen. */
    public Spring getVerticalSpring() {
        return verticalSpring;
    }

    public int getScreenX() {
        return (int) Math.round(horizontalSpring.getCurrentValue());
    }

    public int getScreenY() {
        return (int) Math.round(verticalSpring.getCurrentValue());
    }

    public void moveTo(int x, int y, boolean animated) {
        // Animated moves only set the springs' targets and let them travel there; otherwise the
        // position jumps to the new values at once.
        if (animated) {
            horizontalSpring.setEndValue(x);
            verticalSpring.setEndValue(y);
        } else {
            horizontalSpring.setCurrentValue(x);
            verticalSpring.setCurrentValue(y);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-relative, so they stay steady while the bubble, or
                // the wrapped window holding it, moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getScreenX();
                startY = getScreenY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                // Until the finger has moved the slop distance in total, the gesture may still be
                // a tap: with a slop of 24 px, a 10 px wobble is ignored, while 30 px starts the
                // drag.
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                if (!moved) {
                    moved = true;
                    manager.startDrag();
                }
                manager.drag(this, startX + Math.round(dx), startY + Math.round(dy));
                return true;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    manager.release(this);
                } else {
                    manager.tap(this);
                }
                return true;
            // A cancelled gesture that never moved is neither a tap nor a drag, so nothing is
            // reported.
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    manager.release(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
