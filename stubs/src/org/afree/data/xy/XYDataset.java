// Stands in for AFreeChart (org.afree.data.xy.XYDataset): only what the app calls, written from its callers.
package org.afree.data.xy;

/**
 * Series of (x, y) items, read by the plot and its renderers.
 */
public interface XYDataset {
    int getSeriesCount();

    Comparable getSeriesKey(int series);

    int getItemCount(int series);

    double getXValue(int series, int item);

    double getYValue(int series, int item);
}
