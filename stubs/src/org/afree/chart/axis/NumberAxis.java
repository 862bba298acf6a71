// Stands in for AFreeChart (org.afree.chart.axis.NumberAxis): only what the app calls, written from its callers.
package org.afree.chart.axis;

/**
 * A value axis whose tick spacing can be fixed.
 */
public class NumberAxis extends ValueAxis {
    private NumberTickUnit tickUnit;

    public NumberAxis(String label) {
        super(label);
    }

    public void setTickUnit(NumberTickUnit tickUnit) {
        this.tickUnit = tickUnit;
    }

    @Override
    protected double getTickSize() {
        return tickUnit != null ? tickUnit.getSize() : super.getTickSize();
    }
}
