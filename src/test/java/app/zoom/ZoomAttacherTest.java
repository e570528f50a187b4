/*
 * Exercises ZoomAttacher on a real ImageView under Robolectric, and ScaleDetector on its own.
 * Helpers build a 200 by 200 view inside an activity, attach the zoomer and drain the main looper.
 * The tests then dispatch synthetic MotionEvents. Gesture callbacks and animations are posted with
 * delays, so each step that depends on them advances the looper clock before it asserts on
 * getScale, getDisplayRect or the tap listeners.
 */
package app.zoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.zoom.scale.ScaleDetector;
import app.zoom.scale.ScaleDetectorFactory;
import app.zoom.scale.ScaleListener;

@RunWith(RobolectricTestRunner.class)
public class ZoomAttacherTest {

    /** A 200 by 200 view on a screen, holding a picture of this size. */
    static ImageView image(int width, int height) {
        // setup() takes the activity through create, start and resume, so the content view set
        // below ends up in a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        FrameLayout frame = new FrameLayout(activity);
        // The frame fixes the view at 200 by 200 pixels whatever the picture's size, and every
        // coordinate the tests use is in this space.
        frame.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(frame);
        return view;
    }

    static ZoomAttacher attach(ImageView view) {
        ZoomAttacher attacher = new ZoomAttacher(view);
        // Runs work posted to the main thread, so whatever the attacher scheduled on construction
        // is done before a test reads its state.
        shadowOf(Looper.getMainLooper()).idle();
        return attacher;
    }

    static void tap(ImageView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up carry the same timestamp, a zero-length press, so a gesture detector takes
        // it as a tap and never as a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void doubleTap(ImageView view) {
        tap(view, 100, 100);
        // The 100 ms gap falls inside the double-tap window, so the second tap pairs with the
        // first. The one-second idle after it lets the zoom animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        tap(view, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    @Test
    public void doubleTapStepsFromMinToMidToMaxAndBack() {
        // A 100 by 100 picture in the 200 by 200 view starts at scale 1. Each double tap is
        // expected to step the scale to 1.75, then 3, then back to 1.
        ImageView view = image(100, 100);
        ZoomAttacher attacher = attach(view);
        assertEquals(1f, attacher.getScale(), 0.01f);
        doubleTap(view);
        assertEquals(1.75f, attacher.getScale(), 0.01f);
        doubleTap(view);
        assertEquals(3f, attacher.getScale(), 0.01f);

        // A fast swipe drags the picture, then its fling carries it on.
        long now = SystemClock.uptimeMillis();
        // Four events 10 ms apart, each 20 px further right: down at x 100, moves at 120 and 140,
        // up at 160. That is 60 px in 30 ms, fast enough for the up to start a fling.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, action, 100 + 20 * i, 100, 0));
        }
        // left is read straight after the up, before the looper runs. Any movement during the next
        // second therefore comes from the fling, and it must exceed one pixel.
        float afterDrag = attacher.getDisplayRect().left;
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(attacher.getDisplayRect().left > afterDrag + 1);

        doubleTap(view);
        assertEquals(1f, attacher.getScale(), 0.01f);
    }

    @Test
    public void singleTapReportsPhotoOrViewCoordinates() {
        // A 100 by 50 picture, so it fills only a horizontal band of the square view.
        ImageView view = image(100, 50);
        ZoomAttacher attacher = attach(view);
        List<float[]> photo = new ArrayList<>(), plain = new ArrayList<>();
        attacher.setOnPhotoTapListener((v, x, y) -> photo.add(new float[]{x, y}));
        attacher.setOnViewTapListener((v, x, y) -> plain.add(new float[]{x, y}));

        tap(view, 50, 100);
        // A single tap is confirmed only after the double-tap window has passed, so the looper
        // must advance before the listeners have been called.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The values match a centred 200 by 100 display rect with its top at 50. Tapping x 50
        // gives 50 / 200 = 0.25, and tapping y 100 gives (100 − 50) / 100 = 0.5.
        assertEquals(0.25f, photo.get(0)[0], 0.01f);
        assertEquals(0.5f, photo.get(0)[1], 0.01f);

        tap(view, 50, 20);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // y 20 lies above the picture's top edge at 50, so the photo listener stays at one call.
        // The view listener receives the raw view coordinates instead, and it got nothing for the
        // first tap.
        assertEquals(1, photo.size());
        assertEquals(50f, plain.get(0)[0], 0.01f);
        assertEquals(20f, plain.get(0)[1], 0.01f);
    }

    static MotionEvent event(int action, float[][] points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Pointer i gets id i. The trailing obtain arguments set no meta or button state,
        // precision 1 on both axes, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void detectorDragsPastTheSlopAndKeepsItsPlaceWhenTheActivePointerLifts() {
        List<float[]> drags = new ArrayList<>();
        // Only onDrag is recorded; the fling and scale callbacks do nothing in this test.
        ScaleDetector detector = ScaleDetectorFactory.create(RuntimeEnvironment.getApplication(), new ScaleListener() {
            public void onDrag(float dx, float dy) {
                drags.add(new float[]{dx, dy});
            }

            public void onFling(float startX, float startY, float velocityX, float velocityY) {
            }

            public void onScale(float scaleFactor, float focusX, float focusY) {
            }
        });
        detector.onTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][]{{10, 10}}));
        // A 1 px move stays inside the touch slop, so no drag is reported yet.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][]{{11, 10}}));
        assertEquals(0, drags.size());
        // Moving to x 60 passes the slop. The first drag reports the full 50 px from the down
        // point at 10, not just the part beyond the slop.
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][]{{60, 10}}));
        assertEquals(50f, drags.get(0)[0], 0.01f);

        // Pointer index 1 goes down at (200, 200). The POINTER_UP that follows has no index bits,
        // so it lifts index 0, the pointer that was dragging.
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][]{{60, 10}, {200, 200}}));
        detector.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, new float[][]{{60, 10}, {200, 200}}));
        // The one pointer left moves from (200, 200) to (210, 200). The expected last drag of (10,
        // 0) shows the detector measures from where that pointer was, not from the lifted
        // pointer's last spot at (60, 10).
        detector.onTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][]{{210, 200}}));
        float[] last = drags.get(drags.size() - 1);
        assertEquals(10f, last[0], 0.01f);
        assertEquals(0f, last[1], 0.01f);
    }
}
