/*
 * Callbacks through which a list reacts to an item dragged from one position to another or
 * dismissed at one position.
 */
package me.mapit.honda.objects;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
