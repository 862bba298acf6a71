// Stands in for AFreeChart (org.afree.chart.plot.XYPlot): only what the app calls, written from its callers.
package org.afree.chart.plot;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Datasets, renderers and axes by index. A dataset is drawn by the renderer of the same index
 * against the axes it is mapped to (axis 0 unless mapped). Axis 0 of each kind is drawn: the
 * domain axis below the data area, the range axis left of it, each with grid lines, tick labels
 * and its label.
 */
public class XYPlot {
    private static final float GAP = 4;

    private final TreeMap<Integer, XYDataset> datasets = new TreeMap<Integer, XYDataset>();
    private final Map<Integer, XYItemRenderer> renderers = new HashMap<Integer, XYItemRenderer>();
    private final Map<Integer, ValueAxis> domainAxes = new HashMap<Integer, ValueAxis>();
    private final Map<Integer, ValueAxis> rangeAxes = new HashMap<Integer, ValueAxis>();
    private final Map<Integer, Integer> datasetToDomainAxis = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> datasetToRangeAxis = new HashMap<Integer, Integer>();

    public XYPlot() {
    }

    public void setDataset(int index, XYDataset dataset) {
        datasets.put(index, dataset);
    }

    public void setRenderer(int index, XYItemRenderer renderer) {
        renderers.put(index, renderer);
    }

    public void setDomainAxis(int index, ValueAxis axis) {
        domainAxes.put(index, axis);
    }

    public void setRangeAxis(int index, ValueAxis axis) {
        rangeAxes.put(index, axis);
    }

    public void mapDatasetToDomainAxis(int index, int axisIndex) {
        datasetToDomainAxis.put(index, axisIndex);
    }

    public void mapDatasetToRangeAxis(int index, int axisIndex) {
        datasetToRangeAxis.put(index, axisIndex);
    }

    public XYItemRenderer getRenderer(int index) {
        return renderers.get(index);
    }

    public ValueAxis getDomainAxis() {
        return domainAxes.get(0);
    }

    public ValueAxis getRangeAxis() {
        return rangeAxes.get(0);
    }

    public int getDatasetCount() {
        return datasets.isEmpty() ? 0 : datasets.lastKey() + 1;
    }

    public XYDataset getDataset(int index) {
        return datasets.get(index);
    }

    private static int axisIndexOf(Map<Integer, Integer> mapping, int datasetIndex) {
        Integer axisIndex = mapping.get(datasetIndex);
        return axisIndex != null ? axisIndex : 0;
    }

    private ValueAxis axisOf(boolean domain, int datasetIndex) {
        Map<Integer, ValueAxis> axes = domain ? domainAxes : rangeAxes;
        ValueAxis axis = axes.get(axisIndexOf(domain ? datasetToDomainAxis : datasetToRangeAxis, datasetIndex));
        return axis != null ? axis : axes.get(0);
    }

    /**
     * Gives each axis its range from the x (domain) or y (range) values of the datasets mapped to
     * it; 0 to 1 when it has no data.
     */
    private void configureAxes(boolean domain) {
        for (Map.Entry<Integer, ValueAxis> axis : (domain ? domainAxes : rangeAxes).entrySet()) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (Map.Entry<Integer, XYDataset> entry : datasets.entrySet()) {
                if (axisOf(domain, entry.getKey()) != axis.getValue()) {
                    continue;
                }
                XYDataset dataset = entry.getValue();
                for (int s = 0; s < dataset.getSeriesCount(); s++) {
                    for (int i = 0; i < dataset.getItemCount(s); i++) {
                        double v = domain ? dataset.getXValue(s, i) : dataset.getYValue(s, i);
                        if (!Double.isNaN(v)) {
                            min = Math.min(min, v);
                            max = Math.max(max, v);
                        }
                    }
                }
            }
            if (min > max) {
                min = 0;
                max = 1;
            }
            // The axis gets the exact extent of its data, whereas AFreeChart's NumberAxis adds
            // small margins and, by default, stretches the range to include zero.
            axis.getValue().configure(min, max);
        }
    }

    private static float lineHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }

    public void draw(Canvas canvas, RectF area) {
        configureAxes(true);
        configureAxes(false);
        // Only axis 0 of each kind is read, and a plot missing either one throws here, whereas
        // AFreeChart draws every axis and still draws when an axis is missing.
        ValueAxis xAxis = getDomainAxis();
        ValueAxis yAxis = getRangeAxis();

        Paint xTickPaint = xAxis.getTickLabelFont().createPaint(Color.DKGRAY);
        Paint yTickPaint = yAxis.getTickLabelFont().createPaint(Color.DKGRAY);
        Paint xLabelPaint = xAxis.getLabelFont().createPaint(Color.BLACK);
        Paint yLabelPaint = yAxis.getLabelFont().createPaint(Color.BLACK);
        List<Double> xTicks = xAxis.getTicks();
        List<Double> yTicks = yAxis.getTicks();

        // the data area leaves room for the tick labels and the axis labels
        float yTickWidth = 0;
        for (double tick : yTicks) {
            yTickWidth = Math.max(yTickWidth, yTickPaint.measureText(yAxis.formatTick(tick)));
        }
        float lastXTickWidth = xTicks.isEmpty() ? 0 : xTickPaint.measureText(xAxis.formatTick(xTicks.get(xTicks.size() - 1)));
        float yLabelHeight = yAxis.getLabel() != null ? lineHeight(yLabelPaint) + GAP : 0;
        float xLabelHeight = xAxis.getLabel() != null ? lineHeight(xLabelPaint) + GAP : 0;
        RectF dataArea = new RectF(
                area.left + yLabelHeight + yTickWidth + GAP,
                area.top + lineHeight(yTickPaint) / 2,
                area.right - Math.max(GAP, lastXTickWidth / 2),
                area.bottom - xLabelHeight - lineHeight(xTickPaint) - GAP);

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(0.5f);
        xTickPaint.setTextAlign(Paint.Align.CENTER);
        for (double tick : xTicks) {
            float x = xAxis.valueToScreen(tick, dataArea.left, dataArea.right);
            canvas.drawLine(x, dataArea.top, x, dataArea.bottom, gridPaint);
            canvas.drawText(xAxis.formatTick(tick), x, dataArea.bottom + GAP - xTickPaint.ascent(), xTickPaint);
        }
        yTickPaint.setTextAlign(Paint.Align.RIGHT);
        for (double tick : yTicks) {
            float y = yAxis.valueToScreen(tick, dataArea.bottom, dataArea.top);
            canvas.drawLine(dataArea.left, y, dataArea.right, y, gridPaint);
            canvas.drawText(yAxis.formatTick(tick), dataArea.left - GAP, y - (yTickPaint.ascent() + yTickPaint.descent()) / 2, yTickPaint);
        }
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.GRAY);
        outlinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(dataArea, outlinePaint);

        // the items, clipped to the data area
        canvas.save();
        canvas.clipRect(dataArea);
        // Datasets are drawn in rising index order, so the highest index ends up on top;
        // AFreeChart's default reverse order puts dataset 0 on top.
        for (Map.Entry<Integer, XYDataset> entry : datasets.entrySet()) {
            // A dataset with no renderer of its own is skipped here, while AFreeChart falls back
            // to renderer 0 for it.
            XYItemRenderer renderer = renderers.get(entry.getKey());
            if (renderer != null) {
                renderer.drawItems(canvas, dataArea, entry.getValue(), axisOf(true, entry.getKey()), axisOf(false, entry.getKey()));
            }
        }
        canvas.restore();

        // the axis labels: below the domain tick labels, and rotated left of the range tick labels
        if (xAxis.getLabel() != null) {
            xLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(xAxis.getLabel(), dataArea.centerX(), area.bottom - xLabelPaint.descent(), xLabelPaint);
        }
        if (yAxis.getLabel() != null) {
            yLabelPaint.setTextAlign(Paint.Align.CENTER);
            float x = area.left - yLabelPaint.ascent();
            canvas.save();
            canvas.rotate(-90, x, dataArea.centerY());
            canvas.drawText(yAxis.getLabel(), x, dataArea.centerY(), yLabelPaint);
            canvas.restore();
        }
    }
}
