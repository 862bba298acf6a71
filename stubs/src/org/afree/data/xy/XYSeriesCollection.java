// Stands in for AFreeChart (org.afree.data.xy.XYSeriesCollection): only what the app calls, written from its callers.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset made of XYSeries, indexed in the order they are added.
 */
public class XYSeriesCollection implements XYDataset {
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    @Override
    public int getSeriesCount() {
        return series.size();
    }

    @Override
    public Comparable getSeriesKey(int s) {
        return series.get(s).getKey();
    }

    @Override
    public int getItemCount(int s) {
        return series.get(s).getItems().size();
    }

    @Override
    public double getXValue(int s, int item) {
        return series.get(s).getItems().get(item)[0];
    }

    @Override
    public double getYValue(int s, int item) {
        return series.get(s).getItems().get(item)[1];
    }
}
