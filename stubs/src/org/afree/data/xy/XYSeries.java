// Stands in for AFreeChart (org.afree.data.xy.XYSeries): only what the app calls, written from its callers.
package org.afree.data.xy;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of (x, y) items, kept in the order they are added.
 */
public class XYSeries {
    private final Comparable key;
    private final List<double[]> items = new ArrayList<double[]>();

    public XYSeries(Comparable key) {
        this.key = key;
    }

    public void add(double x, double y) {
        items.add(new double[] { x, y });
    }

    Comparable getKey() {
        return key;
    }

    List<double[]> getItems() {
        return items;
    }
}
