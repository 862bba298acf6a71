// Stands in for AFreeChart (org.afree.chart.axis.NumberTickUnit): only what the app calls, written from its callers.
package org.afree.chart.axis;

/**
 * The spacing between two ticks of a number axis.
 */
public class NumberTickUnit {
    private final double size;

    public NumberTickUnit(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }
}
