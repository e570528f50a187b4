package app.zoom.support;

import android.view.View;

/**
 * Platform help for the zoom parts.
 */
public interface TouchSupport {

    /** Runs the step on the view's next animation frame. */
    void postOnAnimation(View view, Runnable step);
}
