// Stands in for AFreeChart (org.afree.chart.renderer.xy.XYItemRenderer): only what the app calls, written from its callers.
package org.afree.chart.renderer.xy;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.Shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws the items of one dataset of an XY plot, and the legend graphic of each series.
 */
public interface XYItemRenderer {
    void setSeriesShape(int series, Shape shape);

    /**
     * Draws every series of the dataset inside the data area, mapped through the two axes.
     */
    void drawItems(Canvas canvas, RectF dataArea, XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis);

    /**
     * Draws the series' legend graphic from x to x + width, centred on the line y.
     */
    void drawLegendGraphic(Canvas canvas, float x, float y, float width, int series);
}
