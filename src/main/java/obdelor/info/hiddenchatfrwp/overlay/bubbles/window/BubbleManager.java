/*
 * Owns one BubbleContainer and everything in it: the panel host, the close ring and target, and
 * the BubbleHeads, all sharing one SpringSystem. setChatBubble, setViewAdapter and setArrangement
 * must run before addBubble, which reads the config, asks the adapter for a drawable and calls the
 * arrangement's layout. Bubbles report taps and drags here. A tap swaps between collapsed and
 * expanded arrangements. A drag fills the window, follows the finger and ends in release, which
 * removes the bubble at the close target or settles the stack at a side.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles.window;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.SpringSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obdelor.info.hiddenchatfrwp.R;
import obdelor.info.hiddenchatfrwp.bubbles.ui.BubbleConfig;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleArrangement;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleHead;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleListener;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.BubbleViewAdapter;

/**
 * Keeps the bubbles of one container: adds, finds, redraws and removes them, opens a bubble's
 * panel on a tap and closes it, and follows drags to the close target.
 */
public class BubbleManager<T extends Serializable> {
    private final Context context;
    private final BubbleContainer container;
    private final FrameLayout panelHost;
    private final ImageView closeRing;
    private final ImageView closeTarget;
    private final SpringSystem springSystem = SpringSystem.create();
    /**
     * Order of adding, which is also the left-to-right order of the expanded row.
     */
    private final List<BubbleHead<T>> bubbles = new ArrayList<>();
    private BubbleConfig config;
    private BubbleViewAdapter viewAdapter;
    private BubbleListener listener;
    private Class<? extends BubbleArrangement> arrangementType;
    private BubbleArrangement arrangement;
    private BubbleHead<T> expanded;
    /**
     * Where the collapsed stack sits on screen; setChatBubble starts it at the config's initial
     * position and release moves it to a side.
     */
    private final Point stack = new Point();

    public BubbleManager(Context context, BubbleContainer container) {
        this.context = context;
        this.container = container;
        panelHost = new FrameLayout(context);
        panelHost.setVisibility(View.GONE);
        closeRing = new ImageView(context);
        closeRing.setImageResource(R.drawable.close_ring);
        closeRing.setVisibility(View.GONE);
        closeTarget = new ImageView(context);
        closeTarget.setImageResource(R.drawable.close_target);
        closeTarget.setVisibility(View.GONE);
        // Added first, so the close ring, the target and every bubble added later draw above the
        // panel host.
        container.addView(panelHost);
        container.addView(closeRing);
        container.addView(closeTarget);
    }

    public void setChatBubble(BubbleConfig config) {
        this.config = config;
        stack.set(config.getInitialPosition().x, config.getInitialPosition().y);
        FrameLayout.LayoutParams host = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Bubbles in the expanded row sit at the vertical spacing from the top, so the panel
        // starts one more spacing below their bottom: height 150 and spacing 20 give a margin of
        // 190.
        host.topMargin = config.getBubbleHeight() + 2 * config.getVerticalSpacing();
        panelHost.setLayoutParams(host);
        // Centre of the close target's height: screen 2000, margin 100 and target height 120 give
        // 1840, so its bottom edge lies 100 px above the screen's bottom.
        int closeY = getScreenHeight() - config.getCloseButtonBottomMargin() - config.getCloseButtonHeight() / 2;
        place(closeRing, config.getRingWidth(), config.getRingHeight(), closeY);
        place(closeTarget, config.getCloseButtonWidth(), config.getCloseButtonHeight(), closeY);
    }

    private void place(View view, int width, int height, int centerY) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        view.setX((getScreenWidth() - width) / 2f);
        view.setY(centerY - height / 2f);
    }

    public void setViewAdapter(BubbleViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public void setListener(BubbleListener listener) {
        this.listener = listener;
    }

    /**
     * Lays the bubbles out anew through an arrangement of this type, made with these extras, and
     * tells the listener of the change.
     */
    public void setArrangement(Class<? extends BubbleArrangement> type, Bundle extras) {
        BubbleArrangement old = arrangement;
        try {
            // A missing or failing constructor is rethrown as IllegalArgumentException with the
            // type in its message.
            arrangement = type.getConstructor(BubbleManager.class, Bundle.class).newInstance(this, extras);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No arrangement " + type, e);
        }
        // Kept so expand and collapse can build the same kind of arrangement in another state.
        arrangementType = type;
        // The first arrangement set is not reported as a swap, since there is no old one.
        if (old != null && listener != null) {
            listener.onBubbleSwapped(old, arrangement);
        }
        arrangement.layout();
    }

    public BubbleArrangement getArrangement() {
        return arrangement;
    }

    /**
     * Adds a bubble for the key, unless no more fit on the screen: then the listener hears that it
     * was ignored and null is returned.
     */
    public BubbleHead<T> addBubble(T key, boolean sticky, boolean animated) {
        // The limit is recomputed from the current orientation and screen width on every add: with
        // 6 allowed, the seventh key is reported and gets no bubble.
        if (bubbles.size() >= config.getMaxBubbles(getOrientation(), getScreenWidth())) {
            if (listener != null) {
                listener.onBubbleIgnored(key);
            }
            return null;
        }
        BubbleHead<T> bubble = new BubbleHead<>(context, this, springSystem, key, sticky);
        bubble.setImageDrawable(viewAdapter.getBubbleDrawable(key));
        bubbles.add(bubble);
        container.addView(bubble, new FrameLayout.LayoutParams(config.getBubbleWidth(), config.getBubbleHeight()));
        bubble.moveTo(stack.x, stack.y, animated);
        container.show();
        arrangement.layout();
        return bubble;
    }

    public BubbleHead<T> findBubble(T key) {
        for (BubbleHead<T> bubble : bubbles) {
            if (bubble.getKey().equals(key)) {
                return bubble;
            }
        }
        return null;
    }

    public List<BubbleHead<T>> getBubbles() {
        return bubbles;
    }

    /** Draws the bubble again from the adapter's drawable. */
    public void refreshBubble(T key) {
        BubbleHead<T> bubble = findBubble(key);
        if (bubble != null) {
            bubble.setImageDrawable(viewAdapter.getBubbleDrawable(key));
        }
    }

    /** Closes the open panel, if any, and stacks the bubbles again. */
    public void collapse(boolean animated) {
        if (expanded == null) {
            return;
        }
        viewAdapter.detachBubbleView(expanded.getKey(), expanded, panelHost);
        expanded = null;
        setArrangement(arrangementType, null);
    }

    private void expand(BubbleHead<T> bubble) {
        // Tapping another bubble while one is open detaches the old panel first, so only one is
        // ever attached.
        if (expanded != null) {
            viewAdapter.detachBubbleView(expanded.getKey(), expanded, panelHost);
        }
        expanded = bubble;
        viewAdapter.attachBubbleView(bubble.getKey(), bubble, panelHost);
        Bundle extras = new Bundle();
        // The key travels to the new arrangement in the extras bundle, which is why keys must be
        // Serializable.
        extras.putSerializable(BubbleArrangement.EXPANDED, bubble.getKey());
        setArrangement(arrangementType, extras);
    }

    /** A tap opens the bubble's panel, or closes it when it is the one open. */
    public void tap(BubbleHead<T> bubble) {
        if (expanded == bubble) {
            collapse(true);
        } else {
            expand(bubble);
        }
    }

    public void startDrag() {
        // The window fills the screen for the drag, taking focus only when a panel is open, so its
        // field keeps the keyboard.
        container.fill(expanded != null);
        for (BubbleHead<T> bubble : bubbles) {
            // The bubbles had sat at 0,0 inside a wrapped window, so each is moved to its screen
            // coordinates now that the window covers the screen.
            place(bubble);
        }
        closeTarget.setVisibility(View.VISIBLE);
    }

    /** Moves the dragged bubble; collapsed, the whole stack goes with it. */
    public void drag(BubbleHead<T> bubble, int x, int y) {
        if (expanded == null) {
            for (BubbleHead<T> other : bubbles) {
                other.moveTo(x, y, false);
            }
        } else {
            bubble.moveTo(x, y, false);
        }
        // The ring shows while the dragged bubble is within reach of the close target, as a sign
        // that letting go would close it.
        closeRing.setVisibility(isOverCloseTarget(bubble) ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onBubbleMoved(bubble);
        }
    }

    /**
     * A bubble let go over the close target is removed, unless it is sticky; elsewhere, a
     * collapsed stack stays at the nearer side of the screen at that height.
     */
    public void release(BubbleHead<T> bubble) {
        boolean close = isOverCloseTarget(bubble) && !bubble.isSticky();
        closeTarget.setVisibility(View.GONE);
        closeRing.setVisibility(View.GONE);
        if (close) {
            removeBubble(bubble);
            return;
        }
        if (expanded == null) {
            // The bubble's horizontal centre picks the side: on a 1080 px screen with 150 px
            // bubbles, a bubble at x 600 has its middle at 675, past 540, so the stack goes to x
            // 930.
            int middle = bubble.getScreenX() + config.getBubbleWidth() / 2;
            // Clamped to keep the whole bubble on screen: with height 2000 and bubble 150, y stays
            // between 0 and 1850.
            int y = Math.max(0, Math.min(bubble.getScreenY(), getScreenHeight() - config.getBubbleHeight()));
            stack.set(middle < getScreenWidth() / 2 ? 0 : getScreenWidth() - config.getBubbleWidth(), y);
        }
        if (listener != null) {
            listener.onBubbleReleased(bubble);
        }
        // Laying out again returns the bubbles to the stack, or to the row when a panel is open,
        // so a dropped bubble never stays where it was let go.
        arrangement.layout();
    }

    private void removeBubble(BubbleHead<T> bubble) {
        if (expanded == bubble) {
            collapse(false);
        }
        viewAdapter.removeBubbleView(bubble.getKey(), bubble, panelHost);
        bubbles.remove(bubble);
        container.removeView(bubble);
        // When the last bubble is gone, the whole overlay window is hidden; otherwise the rest
        // close up.
        if (bubbles.isEmpty()) {
            container.hide();
        } else {
            arrangement.layout();
        }
        if (listener != null) {
            listener.onBubbleDetached(bubble.getKey(), true);
        }
    }

    private boolean isOverCloseTarget(BubbleHead<T> bubble) {
        // Distance between the bubble's centre and the close target's centre. The bubble counts as
        // over the target when this is under half of ring width plus bubble width, e.g. 175 px for
        // a 200 px ring and a 150 px bubble.
        float dx = bubble.getScreenX() + config.getBubbleWidth() / 2f - (closeTarget.getX() + config.getCloseButtonWidth() / 2f);
        float dy = bubble.getScreenY() + config.getBubbleHeight() / 2f - (closeTarget.getY() + config.getCloseButtonHeight() / 2f);
        return Math.hypot(dx, dy) < (config.getRingWidth() + config.getBubbleWidth()) / 2f;
    }

    /**
     * Puts a bubble where its springs say: in a collapsed window the window itself moves there,
     * elsewhere the bubble does.
     */
    public void place(BubbleHead<T> bubble) {
        // Wrapped, the window is one bubble big, so the bubble stays at its corner and the window
        // itself goes to the spring position.
        if (container.isWrapped()) {
            bubble.setX(0);
            bubble.setY(0);
            container.moveWindow(bubble.getScreenX(), bubble.getScreenY());
        } else {
            bubble.setX(bubble.getScreenX());
            bubble.setY(bubble.getScreenY());
        }
    }

    public BubbleConfig getConfig() {
        return config;
    }

    public BubbleContainer getContainer() {
        return container;
    }

    public FrameLayout getPanelHost() {
        return panelHost;
    }

    public Point getStackPosition() {
        return stack;
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
