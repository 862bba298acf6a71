// Stands in for AFreeChart (org.afree.graphics.geom.RectShape): only what the app calls, written from its callers.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A rectangle given as x, y, width and height.
 */
public class RectShape extends Shape {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public RectShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public RectF toRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    @Override
    public void fill(Canvas canvas, float dx, float dy, Paint paint) {
        // A zero-size rectangle draws nothing.
        if (width > 0 && height > 0) {
            canvas.drawRect(dx + x, dy + y, dx + x + width, dy + y + height, paint);
        }
    }
}
