// Stand-in for a letter-icon library's builder: a() starts a builder, a(text, colour) gives a
// round drawable of that colour with the text centred in white.
package c.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static a_2 a() {
        return new a_2();
    }

    public Drawable a(String text, int color) {
        return new LetterDrawable(text, color);
    }

    static class LetterDrawable extends Drawable {
        final String text;
        final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String text, int color) {
            this.text = text;
            circle.setColor(color);
            letter.setColor(0xFFFFFFFF);
            letter.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            float radius = Math.min(r.width(), r.height()) / 2f;
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, circle);
            letter.setTextSize(radius);
            canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (letter.descent() + letter.ascent()) / 2, letter);
        }

        @Override
        public int getIntrinsicWidth() {
            return 96;
        }

        @Override
        public int getIntrinsicHeight() {
            return 96;
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
