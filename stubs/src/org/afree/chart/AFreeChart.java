// Stands in for AFreeChart (org.afree.chart.AFreeChart): only what the app calls, written from its callers.
package org.afree.chart;

import org.afree.chart.plot.XYPlot;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.chart.title.Title;
import org.afree.graphics.geom.Font;
import org.afree.graphics.geom.RectShape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * An XY chart: a title, subtitles (the legend first, when there is one) and the plot.
 */
public class AFreeChart {
    public static final Font DEFAULT_TITLE_FONT = new Font("SansSerif", Typeface.BOLD, 18);
    private static final float PADDING = 4;

    private final TextTitle title;
    private final XYPlot plot;
    private final LegendTitle legend;
    private final List<Title> subtitles = new ArrayList<Title>();

    public AFreeChart(String title, Font titleFont, XYPlot plot, boolean createLegend) {
        this.title = new TextTitle(title, titleFont);
        this.plot = plot;
        this.legend = createLegend ? new LegendTitle() : null;
        if (legend != null) {
            subtitles.add(legend);
        }
    }

    public void addSubtitle(Title subtitle) {
        subtitles.add(subtitle);
    }

    public LegendTitle getLegend() {
        return legend;
    }

    public XYPlot getXYPlot() {
        return plot;
    }

    public TextTitle getTitle() {
        return title;
    }

    /**
     * Fills the area white, stacks the title and the text subtitles down from the top and the
     * legend up from the bottom, and draws the plot in what is left.
     */
    public void draw(Canvas canvas, RectShape area) {
        RectF rest = area.toRectF();
        Paint background = new Paint();
        background.setColor(Color.WHITE);
        canvas.drawRect(rest, background);
        rest.inset(PADDING, PADDING);

        List<Title> titles = new ArrayList<Title>();
        titles.add(title);
        titles.addAll(subtitles);
        for (Title t : titles) {
            float height = t.arrange(null, rest, plot);
            if (t instanceof LegendTitle) {
                t.arrange(canvas, new RectF(rest.left, rest.bottom - height, rest.right, rest.bottom), plot);
                rest.bottom -= height;
            } else {
                t.arrange(canvas, new RectF(rest.left, rest.top, rest.right, rest.top + height), plot);
                rest.top += height;
            }
        }
        plot.draw(canvas, rest);
    }
}
