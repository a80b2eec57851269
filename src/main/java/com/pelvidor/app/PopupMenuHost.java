/*
 * Lets a component ask its host to show, hide or toggle a popup menu.
 */
package com.pelvidor.app;

public interface PopupMenuHost {
    void showPopupMenu();
    void hidePopupMenu();
    void togglePopupMenu();
}
