package app.zoom.support;

/**
 * Keeps one DefaultTouchSupport created at class load and returns that same instance to every
 * caller.
 */
public final class TouchSupportProvider {

    private static TouchSupport instance = new DefaultTouchSupport();

    public static TouchSupport getInstance() {
        return instance;
    }
}
