// Stand-in for RoboBinding 0.7's org.robobinding.itempresentationmodel.ItemPresentationModel (that
// version is not served by any registry): the per-item model of a bound list.
package org.robobinding.itempresentationmodel;

public interface ItemPresentationModel<T> {

    /**
     * Gives the model the list item at index.
     */
    void updateData(int index, T bean);
}
