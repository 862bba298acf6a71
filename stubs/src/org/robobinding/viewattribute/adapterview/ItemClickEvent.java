// Stand-in for RoboBinding 0.7's org.robobinding.viewattribute.adapterview.ItemClickEvent (that
// version is not served by any registry): a click on one item of a list view.
package org.robobinding.viewattribute.adapterview;

public class ItemClickEvent {

    private final int position;

    public ItemClickEvent(int position) {
        this.position = position;
    }

    /**
     * The clicked item's position in the list.
     */
    public int getPosition() {
        return position;
    }
}
