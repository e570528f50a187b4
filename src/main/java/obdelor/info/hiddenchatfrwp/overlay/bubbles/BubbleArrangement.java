/*
 * Base for the overlay's layout strategies. BubbleManager builds one by reflection for every state
 * change and calls layout. The state is read once from the extras, so an arrangement never changes
 * state; a new one replaces it.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles;

import android.os.Bundle;

import java.io.Serializable;

import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleManager;

/**
 * One way of laying out the bubbles. An arrangement is made for each state: with no extras the
 * bubbles are collapsed, and with a key under EXPANDED that bubble's panel is open.
 */
public abstract class BubbleArrangement {
    public static final String EXPANDED = "expanded";

    protected final BubbleManager<?> manager;
    private final Serializable expandedKey;

    /**
     * Subclasses need a public constructor with exactly these two parameter types, since
     * BubbleManager.setArrangement looks it up by them.
     */
    public BubbleArrangement(BubbleManager<?> manager, Bundle extras) {
        this.manager = manager;
        this.expandedKey = extras == null ? null : extras.getSerializable(EXPANDED);
    }

    /** The key of the bubble whose panel is open, or null. */
    public Serializable getExpandedKey() {
        return expandedKey;
    }

    /** Places every bubble, the window and the panel host. */
    public abstract void layout();
}
