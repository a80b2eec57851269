package com.pelvidor.app.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelvidor.app.fragments.StatusCardFragment;

/**
 * A base class for controllers that supply a view to a StatusCardFragment.
 */
public abstract class StatusCardController {
    /**
     * The owning fragment. Context, navigation and the popup button all go through it.
     */
    private StatusCardFragment m_parent;

    /**
     * Creates a StatusCardController object.
     *
     * @param parent The StatusCardFragment that owns this controller.
     */
    public StatusCardController(StatusCardFragment parent) {
        m_parent = parent;
    }

    /**
     * Gets the Android context associated with the status card fragment.
     */
    public Context getContext() {
        // Fragment.getActivity() returns null while the fragment is not attached to an activity.
        return m_parent.getActivity();
    }

    /**
     * Starts a new activity through the parent fragment using the
     * passed in intent.
     */
    public void startActivity(Intent intent) {
        m_parent.startActivity(intent);
    }

    /**
     * Sets the visibility of the popup menu button associated with this status card.
     *
     * @param visible True will cause the popup menu button to be visible;
     *                false will cause it not to be visible.
     */
    public void setPopupMenuButtonVisibility(boolean visible) {
        m_parent.setPopupMenuButtonVisibility(visible);
    }

    /**
     * Subclasses can implement this to create and initialize a view.
     * This method will only be called if and when a client request a view
     * through a call to getView(). Therefore only lazy load the view.
     * Once a view is created, this method should return the same view every
     * time it is called.
     *
     * @return The controller's view.
     */
    public abstract View getView();

    /**
     * Subclasses should override this method. It is implied that getView() has
     * been called at least once before activate has been called, and the most
     * recent view created by getView() should be the same view that is activated
     * during this call.
     *
     * @param bundle The bundle passed in by the parent.
     */
    public void onActivate(Bundle bundle) {
        // The base versions only log. Subclasses call super first and then do their own work.
        Log.i("StatusCardController", "onActivate(): " + this.getClass().toString());
    }

    /**
     * Subclasses should override this method. It is implied that getView() has
     * been called at least once before deactivate has been called, and the most
     * recent view created by getView() should be the same view that is deactivated
     * during this call.
     *
     * @param bundle The bundle passed in by the parent.
     */
    public void onDeactivate(Bundle bundle) {
        // Subclasses use this to stop listening and cancel pending work started in onActivate.
        Log.i("StatusCardController", "onDeactivate(): " + this.getClass().toString());
    }
}
