// Stands in for AFreeChart (org.afree.chart.title.TextTitle): only what the app calls, written from its callers.
package org.afree.chart.title;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.geom.Font;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One line of text; a null text takes no room.
 */
public class TextTitle extends Title {
    private final String text;
    private Font font;

    public TextTitle(String text, Font font) {
        this.text = text;
        this.font = font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    protected float arrangeContent(Canvas canvas, RectF area, XYPlot plot) {
        if (text == null) {
            return 0;
        }
        Paint paint = font.createPaint(Color.BLACK);
        if (canvas != null) {
            canvas.drawText(text, alignedX(area, paint.measureText(text)), area.top - paint.ascent(), paint);
        }
        return paint.descent() - paint.ascent();
    }
}
