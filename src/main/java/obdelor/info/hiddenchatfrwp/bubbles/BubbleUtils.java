/*
 * Converts dp to pixels with the display's density, rounded: 16 dp at density 2.625 is 42 px.
 */
package obdelor.info.hiddenchatfrwp.bubbles;

import android.content.Context;

public final class BubbleUtils {

    private BubbleUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
