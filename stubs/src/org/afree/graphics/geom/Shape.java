// Stands in for AFreeChart (org.afree.graphics.geom.Shape): only what the app calls, written from its callers.
package org.afree.graphics.geom;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape given in coordinates relative to an anchor point (a data point, for series shapes).
 */
public abstract class Shape {
    /**
     * Fills the shape moved by (dx, dy).
     */
    public abstract void fill(Canvas canvas, float dx, float dy, Paint paint);
}
