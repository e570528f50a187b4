package app.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import app.zoom.scale.ScaleDetector;
import app.zoom.scale.ScaleDetectorFactory;
import app.zoom.scale.ScaleListener;
import app.zoom.scroll.LegacyScroller;
import app.zoom.scroll.OverScrollerWrapper;
import app.zoom.scroll.ScrollerBase;
import app.zoom.support.TouchSupportProvider;

/**
 * Makes an ImageView zoomable: it owns the view's image matrix, steps the zoom on a double tap,
 * drags, pinches and flings the picture, and reports single taps on the photo or the view.
 */
public class ZoomAttacher implements View.OnTouchListener, View.OnLayoutChangeListener, ScaleListener {
    static final float DEFAULT_MIN_SCALE = 1f;
    static final float DEFAULT_MID_SCALE = 1.75f;
    static final float DEFAULT_MAX_SCALE = 3f;
    private static final int ZOOM_MILLIS = 200;

    public interface OnPhotoTapListener {
        /** x and y are the tap's place within the photo, from 0 to 1. */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private FlingRunnable currentFling;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new ZoomGestureListener(this));
        scaleDetector = ScaleDetectorFactory.create(imageView.getContext(), this);
        update();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getMinScale() {
        return DEFAULT_MIN_SCALE;
    }

    public float getMidScale() {
        return DEFAULT_MID_SCALE;
    }

    public float getMaxScale() {
        return DEFAULT_MAX_SCALE;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * The drawable's bounds on the view as now zoomed and moved, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Zooms to the scale about the focal point, at once or over a short animation.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            postOnAnimation(new AnimatedZoom(getScale(), scale, focalX, focalY));
        } else {
            suppMatrix.setScale(scale, scale, focalX, focalY);
            checkAndDisplayMatrix();
        }
    }

    /** Fits the drawable to the view anew and drops any zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        float viewWidth = getViewWidth(), viewHeight = getViewHeight();
        baseMatrix.reset();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.setRectToRect(source, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = false;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < getMinScale()) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                postOnAnimation(new AnimatedZoom(getScale(), getMinScale(), rect.centerX(), rect.centerY()));
                handled = true;
            }
        }
        if (scaleDetector.onTouchEvent(ev)) {
            handled = true;
        }
        if (gestureDetector.onTouchEvent(ev)) {
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (scaleDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        currentFling = new FlingRunnable();
        currentFling.fling(Math.round(velocityX), Math.round(velocityY));
        postOnAnimation(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < getMaxScale() || scaleFactor < 1f) && (scale > getMinScale() || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.scroller.forceFinished(true);
            currentFling = null;
        }
    }

    private void postOnAnimation(Runnable step) {
        TouchSupportProvider.getInstance().postOnAnimation(imageView, step);
    }

    /**
     * Keeps the picture on the view: centred along a side where it is smaller than the view, and
     * with no gap at the edges where it is larger.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(correction(rect.left, rect.right, getViewWidth()),
                    correction(rect.top, rect.bottom, getViewHeight()));
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    private int getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private class AnimatedZoom implements Runnable {
        private final float fromScale, toScale, focalX, focalY;
        private final long start = SystemClock.uptimeMillis();

        AnimatedZoom(float fromScale, float toScale, float focalX, float focalY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            float t = interpolator.getInterpolation(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ZOOM_MILLIS));
            float scale = fromScale + t * (toScale - fromScale);
            onScale(scale / getScale(), focalX, focalY);
            if (t < 1f) {
                postOnAnimation(this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        final ScrollerBase scroller = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                ? new LegacyScroller(imageView.getContext()) : new OverScrollerWrapper(imageView.getContext());
        private int currentX, currentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int startX = Math.round(-rect.left), startY = Math.round(-rect.top);
            int maxX = Math.max(startX, Math.round(rect.width() - getViewWidth()));
            int maxY = Math.max(startY, Math.round(rect.height() - getViewHeight()));
            int minX = rect.width() > getViewWidth() ? 0 : startX;
            int minY = rect.height() > getViewHeight() ? 0 : startY;
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX(), newY = scroller.getCurrY();
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkAndDisplayMatrix();
                currentX = newX;
                currentY = newY;
                postOnAnimation(this);
            }
        }
    }
}
