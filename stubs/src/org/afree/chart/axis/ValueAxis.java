// Stands in for AFreeChart (org.afree.chart.axis.ValueAxis): only what the app calls, written from its callers.
package org.afree.chart.axis;

import org.afree.graphics.geom.Font;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis with a label, fonts and a numeric range. A bound that is not set is taken from the data
 * when the plot is drawn.
 */
public abstract class ValueAxis {
    private final String label;
    private Font labelFont = new Font("SansSerif", Typeface.BOLD, 12);
    private Font tickLabelFont = new Font("SansSerif", Typeface.NORMAL, 10);
    private Double lowerBound;
    private Double upperBound;

    // the range in use, fixed by configure()
    private double lower = 0;
    private double upper = 1;

    protected ValueAxis(String label) {
        this.label = label;
    }

    public void setLabelFont(Font font) {
        this.labelFont = font;
    }

    public void setTickLabelFont(Font font) {
        this.tickLabelFont = font;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    public String getLabel() {
        return label;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public Font getTickLabelFont() {
        return tickLabelFont;
    }

    /**
     * Fixes the range from the set bounds, and from the data's extent for a bound that is not set.
     * A range without width is widened by 1.
     */
    public void configure(double dataMin, double dataMax) {
        lower = lowerBound != null ? lowerBound : dataMin;
        upper = upperBound != null ? upperBound : dataMax;
        if (lowerBound == null && upperBound == null && upper == lower) {
            upper = lower + 1;
        }
    }

    /**
     * The tick spacing: about eight ticks over the range, at 1, 2 or 5 times a power of ten.
     */
    protected double getTickSize() {
        double raw = (upper - lower) / 8;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * magnitude;
    }

    /**
     * Every multiple of the tick size inside the range.
     */
    public List<Double> getTicks() {
        double size = getTickSize();
        double first = Math.ceil(lower / size - 1e-9) * size;
        int count = (int) Math.floor((upper - first) / size + 1e-9);
        List<Double> ticks = new ArrayList<Double>();
        for (int i = 0; i <= count; i++) {
            ticks.add(first + i * size);
        }
        return ticks;
    }

    /**
     * A tick label with as many decimals as the tick size needs: 1 gives "12", 0.5 gives "11.5".
     */
    public String formatTick(double value) {
        int decimals = Math.max(0, (int) Math.ceil(-Math.log10(getTickSize()) - 1e-9));
        return String.format("%." + decimals + "f", value);
    }

    /**
     * Maps a value of the range onto the screen interval from start (lower bound) to end (upper
     * bound).
     */
    public float valueToScreen(double value, float start, float end) {
        return (float) (start + (value - lower) / (upper - lower) * (end - start));
    }
}
