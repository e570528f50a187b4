package app.zoom;

import android.view.MotionEvent;

public final class MotionActions {

    private MotionActions() {
    }

    /**
     * The index of the pointer that a pointer-down or pointer-up action is about.
     */
    public static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
