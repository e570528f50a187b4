package obdelor.info.hiddenchatfrwp.overlay.bubbles;

/**
 * Hears what happens to the bubbles.
 */
public interface BubbleListener {

    /** A bubble was dragged to a new place. */
    void onBubbleMoved(BubbleHead bubble);

    /** A bubble was not added, since no more fit on the screen. */
    void onBubbleIgnored(Object key);

    /** The bubbles were laid out anew, as when a panel opens or closes. */
    void onBubbleSwapped(BubbleArrangement oldArrangement, BubbleArrangement newArrangement);

    /** A dragged bubble was let go away from the close target. */
    void onBubbleReleased(BubbleHead bubble);

    /** A bubble was removed. */
    void onBubbleDetached(Object key, boolean moveHappened);
}
