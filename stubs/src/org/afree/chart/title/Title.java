// Stands in for AFreeChart (org.afree.chart.title.Title): only what the app calls, written from its callers.
package org.afree.chart.title;

import org.afree.chart.plot.XYPlot;
import org.afree.ui.HorizontalAlignment;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A chart title: content inside margins, placed across its area by the horizontal alignment.
 */
public abstract class Title {
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
    private double marginTop;
    private double marginLeft;
    private double marginBottom;
    private double marginRight;

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public void setMargin(double top, double left, double bottom, double right) {
        this.marginTop = top;
        this.marginLeft = left;
        this.marginBottom = bottom;
        this.marginRight = right;
    }

    /**
     * Returns the height the title takes at the top of the area, margins included, and draws it
     * there unless canvas is null.
     */
    public float arrange(Canvas canvas, RectF area, XYPlot plot) {
        RectF inner = new RectF(area.left + (float) marginLeft, area.top + (float) marginTop,
                area.right - (float) marginRight, area.bottom - (float) marginBottom);
        return (float) (marginTop + marginBottom) + arrangeContent(canvas, inner, plot);
    }

    /**
     * Returns the content's height and draws it from the top of the area unless canvas is null.
     */
    protected abstract float arrangeContent(Canvas canvas, RectF area, XYPlot plot);

    /**
     * The left x of a line of the given width in the area.
     */
    protected float alignedX(RectF area, float width) {
        switch (horizontalAlignment) {
            case LEFT:
                return area.left;
            case RIGHT:
                return area.right - width;
            default:
                return area.left + (area.width() - width) / 2;
        }
    }
}
