/*
 * Builds a floating bubble's layout settings from the default shared preferences. Every size is
 * given in dp and converted to pixels with BubbleUtils.dpToPx before it reaches a BubbleConfig
 * setter. The one width value sets both bubble dimensions, so the bubble is square.
 */
package obdelor.info.hiddenchatfrwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import obdelor.info.hiddenchatfrwp.bubbles.BubbleUtils;
import obdelor.info.hiddenchatfrwp.bubbles.ui.BubbleConfig;

public class ChatBubble extends BubbleConfig {

    public ChatBubble(Context context, int x, int y) {
        super(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // If "key_bubble" is unset it counts as true, so the size comes from "bubbles_size"
        // (itself 50 dp by default); only an explicit false keeps the fixed 50 dp.
        boolean customSize = prefs.getBoolean("key_bubble", true);

        int widthDp = 50;

        if (customSize) {
            widthDp = prefs.getInt("bubbles_size", 50);

            // Stored sizes of 30 dp or less are raised to 30 dp, so a saved 20 becomes 30.
            if (widthDp <= 30) {
                widthDp = 30;
            }
        }
        setHorizontalSpacing(BubbleUtils.dpToPx(context, 2));
        setVerticalSpacing(BubbleUtils.dpToPx(context, 2));
        setBubbleWidth(BubbleUtils.dpToPx(context, widthDp));
        setBubbleHeight(BubbleUtils.dpToPx(context, widthDp));

        setInitialPosition(new Point(x, y));
        setCloseButtonWidth(BubbleUtils.dpToPx(context, 50));
        setCloseButtonHeight(BubbleUtils.dpToPx(context, 50));

        setCloseButtonBottomMargin(BubbleUtils.dpToPx(context, 100));
        setRingWidth(BubbleUtils.dpToPx(context, 53));
        setRingHeight(BubbleUtils.dpToPx(context, 53));
    }

    // Number of bubbles that fit side by side in the given width, minus one
    @Override
    public int getMaxBubbles(int orientation, int screenWidth) {
        // Example: a 1080 px screen, 150 px bubbles and 6 px spacing give 1080 / 156 = 6 by
        // integer division, so 5.
        return screenWidth / (getBubbleWidth() + getHorizontalSpacing(orientation, screenWidth)) - 1;
    }
}
