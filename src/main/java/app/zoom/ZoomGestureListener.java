package app.zoom;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The gesture listener used by the attacher.
 */
public class ZoomGestureListener implements GestureDetector.OnDoubleTapListener {

	/**
	 * Null until an attacher is set; both tap handlers then return false so the event is not
	 * consumed.
	 */
	private ZoomAttacher zoomAttacher;

	/**
	 * Instantiates a new ZoomGestureListener.
	 *
	 */
	public ZoomGestureListener(ZoomAttacher zoomAttacher) {
		setAttacher(zoomAttacher);
	}

	public void setAttacher(ZoomAttacher zoomAttacher) {
		this.zoomAttacher = zoomAttacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		// Check the zoom attacher has been set
		if (zoomAttacher == null) {
			return false;
		}

        // ArrayIndexOutOfBoundsException from the zoom calls is swallowed, and the tap still
        // returns true.
        try {
            float scale = zoomAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Double tap steps the zoom: below min goes to min, from min up to mid goes to mid,
            // from mid up to max goes to max, and at max it goes back to min. With min 1, mid 1.75
            // and max 3, a scale of 1.2 becomes 1.75, 2 becomes 3 and 3 becomes 1.
            if (scale < zoomAttacher.getMinScale()) {
                zoomAttacher.setScale(zoomAttacher.getMinScale(), x, y, true);
            } else if (scale >= zoomAttacher.getMinScale()
                    && scale < zoomAttacher.getMidScale()) {
                zoomAttacher.setScale(zoomAttacher.getMidScale(), x, y, true);
            } else if (scale < zoomAttacher.getMaxScale()) {
                zoomAttacher.setScale(zoomAttacher.getMaxScale(), x, y, true);
            } else {
                zoomAttacher.setScale(zoomAttacher.getMinScale(), x, y, true);
            }
		} catch (ArrayIndexOutOfBoundsException e) {
            // ignored, the double tap is still consumed
        }

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		// Events inside the double-tap gesture are left unconsumed.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Check the zoom attacher has been set

		if (this.zoomAttacher == null) {
			return false;
		}

		ImageView imageView = zoomAttacher.getImageView();

		if (null != zoomAttacher.getOnPhotoTapListener()) {
			final RectF displayRect = zoomAttacher.getDisplayRect();

			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Normalises the tap to 0..1 within the displayed photo. With left 100, width
					// 400 and x 300, xResult is 0.5.
					float xResult = (x - displayRect.left)
							/ displayRect.width();
					float yResult = (y - displayRect.top)
							/ displayRect.height();

					zoomAttacher.getOnPhotoTapListener().onPhotoTap(imageView,
							xResult, yResult);
					return true;
				}
			}
		}
		// Reached when there is no photo listener, no display rect, or the tap fell outside it. It
		// reports raw view coordinates and still returns false.
		if (zoomAttacher.getOnViewTapListener() != null) {
			zoomAttacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());

		}

		return false;
	}
}
