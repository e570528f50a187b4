// Stand-in for an avatar library's drawable: a round photo or letter, an optional badge on its ring
// and a border.
package c.c.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;


public class b_2 extends Drawable {
    private Object source;
    private c.c.a.i.b_2 badge;
    private int borderColor;
    private int borderWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Takes the first of the sources: a photo (a_2) or a letter (h). */
    public void a(Object[] sources) {
        source = sources.length > 0 ? sources[0] : null;
    }

    public void a(c.c.a.i.b_2 badge) {
        this.badge = badge;
    }

    public void a(int borderColor, int borderWidth) {
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float cx = r.exactCenterX(), cy = r.exactCenterY();
        float radius = Math.min(r.width(), r.height()) / 2f - borderWidth;
        paint.reset();
        paint.setAntiAlias(true);
        if (source instanceof a_2 && ((a_2) source).a != null) {
            Bitmap photo = ((a_2) source).a;
            BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            m.setScale(2 * radius / photo.getWidth(), 2 * radius / photo.getHeight());
            m.postTranslate(cx - radius, cy - radius);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setShader(null);
        } else if (source instanceof h) {
            h letter = (h) source;
            paint.setColor(letter.color);
            canvas.drawCircle(cx, cy, radius, paint);
            drawText(canvas, letter.letter, cx, cy, radius, 0xFFFFFFFF);
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius + borderWidth / 2f, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        if (badge != null) {
            double a = Math.toRadians(badge.angle);
            float bx = cx + (float) (radius * Math.cos(a)), by = cy + (float) (radius * Math.sin(a));
            float br = radius / 3;
            paint.setColor(badge.color);
            canvas.drawCircle(bx, by, br, paint);
            drawText(canvas, badge.text, bx, by, br, badge.textColor);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, float radius, int color) {
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
