package outline;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

// Stand-in for the icon-theme kit's outline drawable: a rounded square outline of the given
// radius, size, stroke width and colour, drawn inside its bounds and faded by its outline alpha.
public class OutlineDrawable extends Drawable {
    private final float radius;
    private final int size;
    private final float stroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OutlineDrawable(int radius, int size, int stroke, int color) {
        this.radius = radius;
        this.size = size;
        this.stroke = stroke;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        float half = stroke / 2f;
        RectF rect = new RectF(getBounds().left + half, getBounds().top + half,
                getBounds().left + size - half, getBounds().top + size - half);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public void setOutlineAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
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
