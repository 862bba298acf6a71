// Stands in for AFreeChart (org.afree.graphics.geom.OvalShape): only what the app calls, written from its callers.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An ellipse inside the rectangle x, y, width, height.
 */
public class OvalShape extends Shape {
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public OvalShape(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void fill(Canvas canvas, float dx, float dy, Paint paint) {
        canvas.drawOval(new RectF(dx + x, dy + y, dx + x + width, dy + y + height), paint);
    }
}
