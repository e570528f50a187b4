/*
 * Holds the pixel sizes the bubble overlay reads. BubbleManager takes the stack's start, the
 * panel's top margin and the close target's size and place from it, and StackedArrangement takes
 * the row spacing. getMaxBubbles derives how many bubbles are allowed. Every value stays zero
 * until its setter runs, so the setters must run before the manager uses the config.
 */
package obdelor.info.hiddenchatfrwp.bubbles.ui;

import android.content.Context;
import android.graphics.Point;

/**
 * Sizes and places of the bubbles, in pixels: the bubble, the spacing between bubbles, where the
 * first bubble starts, the close target near the bottom of the screen and the ring shown around it
 * while a bubble is over it.
 */
public class BubbleConfig {
    private int horizontalSpacing;
    private int verticalSpacing;
    private int bubbleWidth;
    private int bubbleHeight;
    private Point initialPosition = new Point();
    private int closeButtonWidth;
    private int closeButtonHeight;
    private int closeButtonBottomMargin;
    private int ringWidth;
    private int ringHeight;

    public BubbleConfig(Context context) {
    }

    /**
     * How many bubbles fit side by side in the screen's width.
     */
    public int getMaxBubbles(int orientation, int screenWidth) {
        // Integer division of the width by one bubble plus its spacing: 1080 / (150 + 30) = 6.
        // With width and spacing both zero, this divides by zero and throws ArithmeticException.
        return screenWidth / (bubbleWidth + getHorizontalSpacing(orientation, screenWidth));
    }

    public int getHorizontalSpacing(int orientation, int screenWidth) {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getBubbleWidth() {
        return bubbleWidth;
    }

    public void setBubbleWidth(int bubbleWidth) {
        this.bubbleWidth = bubbleWidth;
    }

    public int getBubbleHeight() {
        return bubbleHeight;
    }

    public void setBubbleHeight(int bubbleHeight) {
        this.bubbleHeight = bubbleHeight;
    }

    public Point getInitialPosition() {
        // Returns the Point itself, not a copy; BubbleManager.setChatBubble copies its x and y
        // into the stack position.
        return initialPosition;
    }

    public void setInitialPosition(Point initialPosition) {
        this.initialPosition = initialPosition;
    }

    public int getCloseButtonWidth() {
        return closeButtonWidth;
    }

    public void setCloseButtonWidth(int closeButtonWidth) {
        this.closeButtonWidth = closeButtonWidth;
    }

    public int getCloseButtonHeight() {
        return closeButtonHeight;
    }

    public void setCloseButtonHeight(int closeButtonHeight) {
        this.closeButtonHeight = closeButtonHeight;
    }

    public int getCloseButtonBottomMargin() {
        // Gap between the screen's bottom edge and the close target's bottom edge.
        return closeButtonBottomMargin;
    }

    public void setCloseButtonBottomMargin(int closeButtonBottomMargin) {
        this.closeButtonBottomMargin = closeButtonBottomMargin;
    }

    public int getRingWidth() {
        // Also sets how near a bubble must come to the close target: its centre must be within
        // half of ring width plus bubble width of the target's centre.
        return ringWidth;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    public int getRingHeight() {
        return ringHeight;
    }

    public void setRingHeight(int ringHeight) {
        this.ringHeight = ringHeight;
    }
}
