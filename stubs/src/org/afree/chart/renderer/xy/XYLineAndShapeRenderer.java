// Stands in for AFreeChart (org.afree.chart.renderer.xy.XYLineAndShapeRenderer): only what the app calls, written from its callers.
package org.afree.chart.renderer.xy;

import org.afree.chart.axis.ValueAxis;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.Shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the items of each series with a line and/or marks each item with the series shape. Series
 * n takes colour n of a fixed sequence.
 */
public class XYLineAndShapeRenderer implements XYItemRenderer {
    private static final int[] SERIES_COLORS = {
            0xFFE6194B, 0xFF3CB44B, 0xFF4363D8, 0xFFF58231, 0xFF911EB4, 0xFF42D4F4, 0xFFF032E6, 0xFF8B8B00,
            0xFF469990, 0xFF9A6324, 0xFF800000, 0xFF808000, 0xFF000075, 0xFFA9A9A9, 0xFF000000, 0xFF8B008B };
    /**
     * Every series without its own shape gets this square, whereas AFreeChart gives each series a
     * different shape from the plot's drawing supplier.
     */
    private static final Shape DEFAULT_SHAPE = new RectShape(-3, -3, 6, 6);

    private final boolean linesVisible;
    private final boolean shapesVisible;
    private final Map<Integer, Shape> seriesShapes = new HashMap<Integer, Shape>();

    public XYLineAndShapeRenderer(boolean lines, boolean shapes) {
        this.linesVisible = lines;
        this.shapesVisible = shapes;
    }

    @Override
    public void setSeriesShape(int series, Shape shape) {
        seriesShapes.put(series, shape);
    }

    private Shape getSeriesShape(int series) {
        Shape shape = seriesShapes.get(series);
        return shape != null ? shape : DEFAULT_SHAPE;
    }

    private Paint createPaint(int series, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SERIES_COLORS[series % SERIES_COLORS.length]);
        paint.setStyle(style);
        // This width of 1.5 is wider than AFreeChart's default stroke of 1.
        paint.setStrokeWidth(1.5f);
        return paint;
    }

    @Override
    public void drawItems(Canvas canvas, RectF dataArea, XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis) {
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            Paint linePaint = createPaint(s, Paint.Style.STROKE);
            Paint shapePaint = createPaint(s, Paint.Style.FILL);
            Path line = new Path();
            // a NaN item breaks the line
            boolean joined = false;
            for (int i = 0; i < dataset.getItemCount(s); i++) {
                double xValue = dataset.getXValue(s, i);
                double yValue = dataset.getYValue(s, i);
                if (Double.isNaN(xValue) || Double.isNaN(yValue)) {
                    joined = false;
                    continue;
                }
                float x = domainAxis.valueToScreen(xValue, dataArea.left, dataArea.right);
                float y = rangeAxis.valueToScreen(yValue, dataArea.bottom, dataArea.top);
                if (joined) {
                    line.lineTo(x, y);
                } else {
                    line.moveTo(x, y);
                    joined = true;
                }
                if (shapesVisible) {
                    getSeriesShape(s).fill(canvas, x, y, shapePaint);
                }
            }
            // The line is drawn after all of the series' shapes, so it lies over them; AFreeChart
            // draws lines in a first pass and shapes over them in a second.
            if (linesVisible) {
                canvas.drawPath(line, linePaint);
            }
        }
    }

    @Override
    public void drawLegendGraphic(Canvas canvas, float x, float y, float width, int series) {
        if (linesVisible) {
            canvas.drawLine(x, y, x + width, y, createPaint(series, Paint.Style.STROKE));
        }
        if (shapesVisible) {
            getSeriesShape(series).fill(canvas, x + width / 2, y, createPaint(series, Paint.Style.FILL));
        }
    }
}
