package app.zoom.support;

import android.os.Build;
import android.view.View;

public class DefaultTouchSupport implements TouchSupport {
    private static final int FRAME_MILLIS = 1000 / 60;

    @Override
    public void postOnAnimation(View view, Runnable step) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postOnAnimation(step);
        } else {
            view.postDelayed(step, FRAME_MILLIS);
        }
    }
}
