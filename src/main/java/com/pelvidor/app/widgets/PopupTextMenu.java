package com.pelvidor.app.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvidor.app.R;

import java.util.HashMap;

/**
 * A PopupTextMenu is a popup window with a list of text menu items, shown as a
 * drop-down anchored to a view.
 *
 */
public class PopupTextMenu implements View.OnTouchListener {

    /**
     * Values for the anchorPoint argument of show. Any value other than ANCHOR_RIGHT is treated as
     * ANCHOR_LEFT.
     */
    public static final int ANCHOR_LEFT = 0;

    public static final int ANCHOR_RIGHT = 1;

    private PopupTextMenuCallback m_callback;

    private Context m_context;

    private int m_separatorColor;

    private PopupWindow m_popupWindow;

    private ArrayAdapter<String> m_adapter;

    /**
     * Maps each item view to its adapter index so onTouch can tell which item was touched. It is
     * rebuilt whenever item views are built.
     */
    private HashMap<View, Integer> m_menuItems;

    /**
     * Creates and initializes a new instance of a PopupTextMenu.
     * @param context The application context.
     * @param menuItemLayoutId The drop-down view layout ID to use for the menu items.
     */
    public PopupTextMenu(Context context, int menuItemLayoutId) {
        this.m_context = context;
        this.m_separatorColor = 0x88000000;

        this.m_callback = null;
        this.m_popupWindow = null;
        this.m_adapter = new ArrayAdapter<String>(m_context, menuItemLayoutId);
        this.m_menuItems = new HashMap<View, Integer>();
    }

    /**
     * Sets the menu items. This method replaces any previously set items.
     * @param items The text items to display.
     */
    public void setItems(String[] items) {
        m_adapter.clear();
        // items must not be null. An empty array leaves the menu with no rows.
        for (int i=0; i<items.length; i++) {
            m_adapter.add(items[i]);
        }
        // The rows are built with the window, so the next show builds both again from these items.
        dismiss();
        m_popupWindow = null;
    }

    /**
     * Sets the color for the separators between the menu items. The default color
     * is a semi-transparent black (0x88000000).
     * @param color The separator color to use.
     */
    public void setSeparatorColor(int color) {
        // Only separators created after this call use the new color. Separator views are built
        // with the popup window, when it is created.
        this.m_separatorColor = color;
    }

    /**
     * Sets the callback to call back to when a menu item is clicked.
     * @param callback The callback object.
     */
    public void setCallback(PopupTextMenuCallback callback) {
        this.m_callback = callback;
    }

    /**
     * Displays the text menu as a popup window anchored to a view.
     * @param anchorView The view the menu should be anchored to.
     * @param anchorPoint The point on the view the menu should be anchored. Use the
     *                    class's static ANCHOR_XXXX constants as the values.
     */
    public void show(View anchorView, int anchorPoint) {
        int xOffset = 0;
        int yOffset = 0;

        // The popup and its item views are built on the first show after setItems from the items
        // set at that time. Later shows reuse the same window.
        if (m_popupWindow == null) {
            createPopupWindow();
        }

        if (anchorPoint == ANCHOR_RIGHT) {
            // Right anchor sets the xOffset.
            Rect anchorDims = getViewDimensions(anchorView);
            // Aligns the right edges of the popup and the anchor. Example: a 200 px anchor and a
            // 120 px popup give xOffset 80. A popup wider than the anchor gives a negative offset.
            xOffset = anchorDims.width() - m_popupWindow.getWidth();

            // Need to set an anchor-specific animation.
            m_popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_RightAnchor);
        } else {
            // -1 is the window's default animation, which a left-anchored show uses.
            m_popupWindow.setAnimationStyle(-1);
        }

        m_popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
    }

    /**
     * Returns whether or not the popup window is visible.
     * @return True if the popup window is visible, false otherwise.
     */
    public boolean isVisible() {
        boolean retval = false;

        if ((m_popupWindow != null) && (m_popupWindow.isShowing())) {
            retval = true;
        }

        return retval;
    }

    /**
     * Dismisses the menu. Does nothing if the menu is not currently visible.
     */
    public void dismiss() {
        if ((m_popupWindow != null) && (m_popupWindow.isShowing())) {
            m_popupWindow.dismiss();
        }
    }

    private void createPopupWindow() {
        LayoutInflater layoutInflater = (LayoutInflater)m_context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the menu container.
        View popupMenuView = layoutInflater.inflate(R.layout.popup_menu_container, null, false);

        // Set a key listener on the view so that the menu button press will dismiss the popup.
        popupMenuView.setFocusableInTouchMode(true);
        // The view must be focusable in touch mode, or it never receives key events. Returning
        // true consumes the menu key press.
        popupMenuView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean retval = false;

                // Reacts only to the first ACTION_DOWN. Held-key repeats and the matching key-up
                // pass through without dismissing again.
                if ( (keyCode == KeyEvent.KEYCODE_MENU) && (keyEvent.getRepeatCount() == 0)
                        && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) ) {
                    // The menu button has been pressed. Dismiss the popup menu.
                    dismiss();
                    retval = true;
                }

                return retval;
            }
        });

        // Populate the menu items.
        LinearLayout menuContainer = (LinearLayout)popupMenuView.findViewById(R.id.container);
        addItemsToLayout(menuContainer);

        // Measured with no constraints, so the window takes the natural size of the container and
        // all its items.
        Rect dimensions = getViewDimensions(popupMenuView);
        m_popupWindow = new PopupWindow(popupMenuView, dimensions.width(), dimensions.height());
        m_popupWindow.setOutsideTouchable(false);
        // The popup must be focusable so that the key listener above receives the menu key.
        m_popupWindow.setFocusable(true);

        Drawable popupDrawable = m_context.getResources().getDrawable(R.drawable.popup_menu_bg);
        m_popupWindow.setBackgroundDrawable(popupDrawable);
    }

    /**
     * Adds rows in adapter order with a separator between each pair. For example, three items
     * produce item, separator, item, separator, item. Zero items leave the layout empty.
     */
    private void addItemsToLayout(LinearLayout layout) {
        // Create the separator layout params object.
        ViewGroup.LayoutParams separatorLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        int numItems = m_adapter.getCount();
        View menuItemView;
        m_menuItems.clear();

        if (numItems > 0) {
            // Add the first item.
            menuItemView = m_adapter.getDropDownView(0, null, layout);
            menuItemView.setOnTouchListener(this);
            m_menuItems.put(menuItemView, 0);
            layout.addView(menuItemView);

            // Add the remaining items, with separators.
            for (int i=1; i<numItems; i++) {
                // Each separator spans the full width and is 1 px high.
                layout.addView(getNewSeparatorView(), separatorLayoutParams);

                menuItemView = m_adapter.getDropDownView(i, null, layout);
                menuItemView.setOnTouchListener(this);
                m_menuItems.put(menuItemView, i);

                layout.addView(menuItemView);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Integer position = m_menuItems.get(view);

        // Fires on the first touch event a row receives, not on release. With no callback set,
        // touches do nothing and the menu stays open.
        if ((position != null) && (m_callback != null)) {
            // The popup closes before the callback runs.
            dismiss();

            int indexValue = position.intValue();
            String currentItem = m_adapter.getItem(indexValue);
            m_callback.onMenuItemClicked(indexValue, currentItem);
        }

        // Returning false leaves the event to the row view's own handling, such as a pressed-state
        // highlight.
        return false;
    }

    private View getNewSeparatorView() {
        View separatorView = new View(m_context);
        separatorView.setBackgroundColor(m_separatorColor);
        return separatorView;
    }

    /**
     * Returns a rect at the origin sized to the view's unconstrained measured width and height.
     */
    private Rect getViewDimensions(View view) {
        Rect retval = new Rect();
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        retval.set(0, 0, width, height);

        return retval;
    }
}
