/*
 * Wraps the overlay window in one FrameLayout and keeps its WindowManager parameters. show and
 * hide add and remove the window at most once each. wrap, fill and moveWindow change the
 * parameters but push them to the window manager only while the window is shown, so changes made
 * while hidden take effect at the next show.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The overlay window that holds the bubbles, the close target and the panel host. Collapsed, the
 * window is one bubble's size at the stack's place, so the screen under it stays usable; while a
 * bubble is dragged or a panel is open it fills the screen.
 */
public class BubbleContainer extends FrameLayout {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private boolean shown;
    private boolean wrapped;

    public BubbleContainer(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From Android O on, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; TYPE_PHONE
        // serves older versions.
        @SuppressWarnings("deprecation")
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y plain offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.TOP | Gravity.START;
    }

    public void show() {
        if (!shown) {
            windowManager.addView(this, params);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
    }

    public boolean isWrapped() {
        return wrapped;
    }

    /** Shrinks the window to one bubble; moveWindow then places it. */
    public void wrap(int width, int height) {
        wrapped = true;
        params.width = width;
        params.height = height;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        update();
    }

    public void moveWindow(int x, int y) {
        // Skips the window update when the place is unchanged, since place calls this on every
        // spring update.
        if (params.x != x || params.y != y) {
            params.x = x;
            params.y = y;
            update();
        }
    }

    /** Fills the screen; a focusable window lets the panel's field take the keyboard. */
    public void fill(boolean focusable) {
        wrapped = false;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Clearing FLAG_NOT_FOCUSABLE lets the window take focus; wrap sets it again, so a
        // collapsed bubble never holds focus.
        if (focusable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        update();
    }

    private void update() {
        if (shown) {
            windowManager.updateViewLayout(this, params);
        }
    }
}
