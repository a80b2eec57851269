package com.pelvidor.app.widgets;

/**
 * A callback interface for calling back to when a menu item in a popup text menu window is clicked.
 *
 */
public interface PopupTextMenuCallback {

    /**
     * Called when a menu item is clicked.
     * @param index The index of the item that was selected.
     * @param item The text value of the selected menu item.
     */
    public void onMenuItemClicked(int index, String item);

}
