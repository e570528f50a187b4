/*
 * Lets the app supply each bubble's picture and its panel content; BubbleManager calls these with
 * the bubble's key, the bubble, and its panel host as root.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies each bubble's picture and the panel that opens under it.
 */
public interface BubbleViewAdapter {

    /**
     * Asked when a bubble is added and again on each refreshBubble.
     */
    Drawable getBubbleDrawable(Object key);

    /** Puts the bubble's panel into root when the bubble is tapped open. */
    View attachBubbleView(Object key, BubbleHead parent, ViewGroup root);

    /** Called when the open panel closes. */
    void detachBubbleView(Object key, BubbleHead parent, ViewGroup root);

    /** Called when the bubble is removed. */
    void removeBubbleView(Object key, BubbleHead parent, ViewGroup root);
}
