/*
 * Base fragment for a card that hosts several controllers, each registered under an id and shown
 * as one child of a ViewFlipper. It also has a left button and a popup text menu whose actions
 * subclasses supply through the empty protected hooks. onCreateView wires the views and loads
 * saved controller bundles, then calls initialize, where subclasses register controllers and
 * choose one, and calls restoreState only when restoring. Activation hands a controller its state
 * bundle. Deactivation clears that bundle and lets the controller refill it, and the
 * onActivateCalled flag keeps the two calls paired. On save, each controller's bundle is written
 * under its id's toString, which is how addController finds it again.
 */
package com.pelvidor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvidor.app.PopupMenuHost;
import com.pelvidor.app.R;
import com.pelvidor.app.controllers.StatusCardController;
import com.pelvidor.app.widgets.PopupTextMenu;
import com.pelvidor.app.widgets.PopupTextMenuCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatusCardFragment extends SherlockFragment implements PopupMenuHost {
	private static final String SavedControllerStatesBundleKey = "SavedControllerStates";
	
	/**
	 * Book-keeping per controller: viewIndex stays -1 until its view is first added to the
	 * flipper, and state is the bundle passed to both activate and deactivate.
	 */
	private class ControllerInstance {
		public Object key;
		public int viewIndex;
		public StatusCardController controller;
		public Bundle state;
		public boolean onActivateCalled;
	}
	
	private ControllerInstance m_activeController = null;
	private ViewFlipper m_viewFlipper;
	/**
	 * Keyed by the id objects themselves. Saved states are keyed by id.toString(), so ids need
	 * distinct string forms to be restored correctly.
	 */
	private Map<Object, ControllerInstance> m_controllers
	            = new HashMap<Object, StatusCardFragment.ControllerInstance>();
	
	private PopupTextMenu m_popupMenu;
	private ImageButton m_menuButton;
	private Button m_leftButton;

	/**
	 * Filled by importControllerStates before initialize runs, and read by addController to seed
	 * each controller's bundle.
	 */
	private Map<String, Bundle> m_savedControllerStates = new HashMap<String, Bundle>();
	
	/* ---------------------------------------------------------------------------------------
	 * Overrides
	 * --------------------------------------------------------------------------------------- */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.status_card_layout, container, false);
		
		attachToLeftButton(rootView);
		attachToMenuButton(rootView);
		attachToViewFlipper(rootView);
		// Must run before initialize, because addController looks up saved bundles while
		// initialize registers controllers.
		importControllerStates(savedInstanceState);
		
		initialize(inflater);
		
		if(null!=savedInstanceState) {
			// Runs after initialize, so a subclass can replace the defaults chosen there with the
			// saved selection.
			restoreState(savedInstanceState);
		}
		
		return rootView;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        exportControllerStates(outState);
        saveState(outState);
    }
	
	@Override
	public void showPopupMenu() {
		if(null != m_popupMenu) {
			m_popupMenu.show(m_menuButton, PopupTextMenu.ANCHOR_RIGHT);
		}
	}
	
	@Override
	public void hidePopupMenu() {
		if(null != m_popupMenu && m_popupMenu.isVisible()) {
			m_popupMenu.dismiss();
		}
	}
	
	@Override
	public void togglePopupMenu() {
		if(null != m_popupMenu) {
			if(m_popupMenu.isVisible()) {
				m_popupMenu.dismiss();
			} else {
				showPopupMenu();
			}
		}
	}
	
	public void setPopupMenuButtonVisibility(boolean showMenuButton) {
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		int visibility = showMenuButton ? View.VISIBLE : View.INVISIBLE;
                if(null!=m_menuButton) {
                        m_menuButton.setVisibility(visibility);
                }
	}
	
	public void onActivate() {
		Log.i("StatusCardFragment", "onActivate(): " + getClass().toString());
		// Guarded by the flag so repeated onActivate calls activate the current controller only
		// once.
		if(null != m_activeController && false == m_activeController.onActivateCalled) {
			callControllerOnActivate(m_activeController);
		}
	}
	
	public void onDeactivate() {
		Log.i("StatusCardFragment", "onDeactivate(): " + getClass().toString());
		if(null != m_activeController && m_activeController.onActivateCalled) {
			callControllerOnDeactivate(m_activeController);
		}
	}
	
	protected void initialize(LayoutInflater inflater) { }
	protected void saveState(Bundle outState) { }
	protected void restoreState(Bundle savedState) { }
	protected void handleMenuItemClicked(int itemIndex, String itemText) { }
	protected void handleLeftButtonClicked() { }
	
	protected void setLeftButtonText(String text) {
		m_leftButton.setVisibility(View.VISIBLE);
		m_leftButton.setText(text);
	}
	
	protected void setPopupMenu(String[] menuItemStrings) {
		Context context = getActivity();
		// Each call builds a new menu that replaces the previous one. Item clicks are routed to
		// the handleMenuItemClicked hook.
		m_popupMenu = new PopupTextMenu(context, R.layout.popup_menu_item);
		m_popupMenu.setItems(menuItemStrings);
		m_popupMenu.setCallback(new PopupTextMenuCallback() {
			@Override
			public void onMenuItemClicked(int itemIndex, String itemText) {
						handleMenuItemClicked(itemIndex, itemText);
			}
		});
	}
	
	protected void addController(Object id, StatusCardController controller) {
		ControllerInstance instance = new ControllerInstance();
		instance.onActivateCalled = false;
		instance.controller = controller;
		instance.viewIndex = -1;
		instance.key = id;
		
		// A bundle saved under the same id string is reused. Otherwise the controller starts with
		// an empty bundle. Registering an id again replaces the earlier instance in the map.
		Bundle bundle = m_savedControllerStates.get(id.toString());
		instance.state = (null==bundle) ? new Bundle() : bundle;
		m_controllers.put(id, instance);
	}
	
	protected void setActiveController(Object id) {
		ControllerInstance instance = m_controllers.get(id);
		// Unknown ids are ignored, and the current controller stays active.
		if(null == instance) { return; }
		
		// Choosing the already-active controller skips deactivation, so its state is not cleared
		// and written again.
		if(null != m_activeController && m_activeController != instance) {
			if(m_activeController.onActivateCalled) {
				callControllerOnDeactivate(m_activeController);
			}
		}
		
		m_activeController = instance;
		
		// Views are added to the flipper lazily, on first activation. indexOfChild records the
		// position used later for flipping.
		if(instance.viewIndex == -1) {
			View view = instance.controller.getView();
			m_viewFlipper.addView(view);
			instance.viewIndex = m_viewFlipper.indexOfChild(view);
		}
		
		// This runs before the flip, so the controller is active by the time its view is
		// displayed.
		if(false == instance.onActivateCalled) {
			callControllerOnActivate(instance);
		}
		
		if(instance.viewIndex != m_viewFlipper.getDisplayedChild()) {
			m_viewFlipper.setDisplayedChild(instance.viewIndex);
		}
	}
	
	/* ---------------------------------------------------------------------------------------
	 * Private Methods
	 * --------------------------------------------------------------------------------------- */
	
	private void attachToViewFlipper(ViewGroup rootView) {
		m_viewFlipper = (ViewFlipper)rootView.findViewById(R.id.status_card_view_flipper);
	}
	
	private void attachToMenuButton(ViewGroup rootView) {
		m_menuButton = (ImageButton)rootView.findViewById(R.id.status_card_menu_button);
		// handle event handlers for the menu button
		m_menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu();
			}
		});
	}
	
	private void attachToLeftButton(ViewGroup rootView) {
		m_leftButton = (Button)rootView.findViewById(R.id.status_card_left_button);
		m_leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleLeftButtonClicked();
			}
		});
	}
	
	private void callControllerOnActivate(ControllerInstance instance) {
		instance.controller.onActivate(instance.state);
		instance.onActivateCalled = true;
	}

	private void callControllerOnDeactivate(ControllerInstance instance) {
		// Cleared first, so that after deactivation the bundle holds only what the controller
		// writes now.
		instance.state.clear();
		instance.controller.onDeactivate(instance.state);
		instance.onActivateCalled = false;
	}
	
	private void exportControllerStates(Bundle outState) {
		Bundle controllerStates = new Bundle();
		// Writes each registered controller's bundle as it currently stands, whether last filled
		// by import or by onDeactivate.
		for(ControllerInstance instance : m_controllers.values()) {
			String idString = instance.key.toString();
			controllerStates.putBundle(idString, instance.state);
		}
		
		outState.putBundle(SavedControllerStatesBundleKey, controllerStates);
	}
	
	private void importControllerStates(Bundle savedState) {
		// Cleared even when there is no saved state, so bundles from an earlier view creation are
		// not handed to new controllers.
		m_savedControllerStates.clear();
		if(null == savedState) { return; }
		
		Bundle savedControllerStates = savedState.getBundle(SavedControllerStatesBundleKey);
		if(null == savedControllerStates) {
			// nothing to copy over.
			return;
		}
		
		Set<String> keys = savedControllerStates.keySet();
		for(String key : keys) {
			Bundle bundle = savedControllerStates.getBundle(key);
			m_savedControllerStates.put(key, bundle);
		}
	}
}
