/*
 * Picks a touch detector for the running platform level and attaches the listener before returning
 * it.
 */
package app.zoom.scale;

import android.content.Context;
import android.os.Build;

public final class ScaleDetectorFactory {

    public static ScaleDetector create(Context context, ScaleListener listener) {
        ScaleDetector detector;
        final int sdkVersion = Build.VERSION.SDK_INT;

        // Before ECLAIR the base detector is used, before FROYO the pointer-tracking
        // MultiTouchDetector, and from FROYO on ModernTouchDetector.
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseTouchDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiTouchDetector(context);
        } else {
            detector = new ModernTouchDetector(context);
        }

        detector.setListener(listener);

        return detector;
    }
}
