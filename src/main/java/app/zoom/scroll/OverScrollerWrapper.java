/*
 * Adapts OverScroller to the ScrollerBase contract and passes overscroll distances through to
 * fling. This lets content travel past its limits by up to overX and overY before settling back.
 */
package app.zoom.scroll;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerWrapper extends ScrollerBase {
    protected final OverScroller scroller;
    /**
     * When set, the next computeScrollOffset advances the scroller one extra step before the call
     * whose result it returns, then clears the flag.
     */
    private boolean needsScrollUpdate = false;

    public OverScrollerWrapper(Context context) {
        scroller = new OverScroller(context);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY, int overX, int overY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
                maxY, overX, overY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean computeScrollOffset() {
        if (needsScrollUpdate) {
            scroller.computeScrollOffset();
            needsScrollUpdate = false;
        }

        // True while the fling is still moving; getCurrX and getCurrY then read the updated
        // position.
        return scroller.computeScrollOffset();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }
}
