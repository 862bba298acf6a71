// Stands in for AFreeChart (org.afree.chart.title.LegendTitle): only what the app calls, written from its callers.
package org.afree.chart.title;

import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.geom.Font;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * One item per series of each rendered dataset: the renderer's legend graphic and the series
 * name. Items fill rows as wide as the area; each row is aligned on its own.
 */
public class LegendTitle extends Title {
    private static final float GRAPHIC_WIDTH = 20;
    private static final float GAP = 4;
    private static final float ITEM_SPACING = 10;

    private Font itemFont = new Font("SansSerif", Typeface.NORMAL, 12);

    public void setItemFont(Font font) {
        this.itemFont = font;
    }

    @Override
    protected float arrangeContent(Canvas canvas, RectF area, XYPlot plot) {
        Paint textPaint = itemFont.createPaint(Color.BLACK);
        float lineHeight = textPaint.descent() - textPaint.ascent();

        // items as {dataset index, series index}, cut into rows
        List<List<int[]>> rows = new ArrayList<List<int[]>>();
        List<Float> rowWidths = new ArrayList<Float>();
        List<int[]> row = new ArrayList<int[]>();
        float rowWidth = 0;
        for (int d = 0; d < plot.getDatasetCount(); d++) {
            XYDataset dataset = plot.getDataset(d);
            // A dataset without its own renderer adds no items here, where AFreeChart's legend
            // would list its series through renderer 0.
            if (dataset == null || plot.getRenderer(d) == null) {
                continue;
            }
            for (int s = 0; s < dataset.getSeriesCount(); s++) {
                float width = GRAPHIC_WIDTH + GAP + textPaint.measureText(String.valueOf(dataset.getSeriesKey(s)));
                float widthInRow = row.isEmpty() ? width : rowWidth + ITEM_SPACING + width;
                if (!row.isEmpty() && widthInRow > area.width()) {
                    rows.add(row);
                    rowWidths.add(rowWidth);
                    row = new ArrayList<int[]>();
                    widthInRow = width;
                }
                row.add(new int[] { d, s });
                rowWidth = widthInRow;
            }
        }
        if (!row.isEmpty()) {
            rows.add(row);
            rowWidths.add(rowWidth);
        }

        // No frame or background is drawn around the items, unlike AFreeChart's LegendTitle, which
        // has a thin border by default.
        if (canvas != null) {
            for (int r = 0; r < rows.size(); r++) {
                float x = alignedX(area, rowWidths.get(r));
                float top = area.top + r * lineHeight;
                for (int[] item : rows.get(r)) {
                    XYItemRenderer renderer = plot.getRenderer(item[0]);
                    String name = String.valueOf(plot.getDataset(item[0]).getSeriesKey(item[1]));
                    renderer.drawLegendGraphic(canvas, x, top + lineHeight / 2, GRAPHIC_WIDTH, item[1]);
                    canvas.drawText(name, x + GRAPHIC_WIDTH + GAP, top - textPaint.ascent(), textPaint);
                    x += GRAPHIC_WIDTH + GAP + textPaint.measureText(name) + ITEM_SPACING;
                }
            }
        }
        return rows.size() * lineHeight;
    }
}
