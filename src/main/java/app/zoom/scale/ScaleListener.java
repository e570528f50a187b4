package app.zoom.scale;

/**
 * Receives drag deltas, fling velocities from a start point, and scale factors about a focus
 * point.
 */
public interface ScaleListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
