// Stands in for AFreeChart (org.afree.graphics.geom.Font): only what the app calls, written from its callers.
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A family name, an android.graphics.Typeface style and a size in canvas units.
 */
public class Font {
    private final String name;
    private final int style;
    private final int size;

    public Font(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    /**
     * An anti-aliased text paint in this font and the given colour.
     */
    public Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(name, style));
        paint.setTextSize(size);
        paint.setColor(color);
        return paint;
    }
}
