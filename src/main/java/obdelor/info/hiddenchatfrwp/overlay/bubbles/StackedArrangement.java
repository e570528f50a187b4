/*
 * Lays the bubbles out for BubbleManager in one of two states, chosen by whether an expanded key
 * was given.
 */
package obdelor.info.hiddenchatfrwp.overlay.bubbles;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import obdelor.info.hiddenchatfrwp.bubbles.ui.BubbleConfig;
import obdelor.info.hiddenchatfrwp.overlay.bubbles.window.BubbleManager;

/**
 * Collapsed, the bubbles lie stacked on one another at the stack's place, in a window no bigger
 * than a bubble. Expanded, they stand in a row along the top of the screen with the open panel
 * under them.
 */
public class StackedArrangement extends BubbleArrangement {

    public StackedArrangement(BubbleManager<?> manager, Bundle extras) {
        super(manager, extras);
    }

    @Override
    public void layout() {
        BubbleConfig config = manager.getConfig();
        List<? extends BubbleHead<?>> bubbles = manager.getBubbles();
        // Collapsed: the panel host is hidden and every bubble jumps to the same stack point. With
        // the window wrapped, place moves the window rather than the bubbles.
        if (getExpandedKey() == null) {
            Point stack = manager.getStackPosition();
            manager.getPanelHost().setVisibility(View.GONE);
            manager.getContainer().wrap(config.getBubbleWidth(), config.getBubbleHeight());
            for (BubbleHead<?> bubble : bubbles) {
                bubble.moveTo(stack.x, stack.y, false);
            }
            return;
        }
        manager.getContainer().fill(true);
        int spacing = config.getHorizontalSpacing(manager.getOrientation(), manager.getScreenWidth());
        // Each bubble starts one spacing right of the last: with spacing 30 and width 150, the
        // bubbles sit at x 30, 210 and 390, all at the vertical spacing from the top.
        int x = spacing;
        for (BubbleHead<?> bubble : bubbles) {
            bubble.moveTo(x, config.getVerticalSpacing(), false);
            x += config.getBubbleWidth() + spacing;
        }
        manager.getPanelHost().setVisibility(View.VISIBLE);
    }
}
