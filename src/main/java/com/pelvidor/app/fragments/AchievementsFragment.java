/*
 * Runs the achievements status card, which switches between a this-week and a lifetime
 * perspective, each backed by its own controller registered with the base class. The popup menu
 * always offers the badge gallery plus a switch to whichever perspective is not showing, and the
 * left button also opens the gallery. Menu clicks are matched on their localized text. The active
 * perspective survives state saving as its enum constant name and starts as this-week.
 */
package com.pelvidor.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.pelvidor.app.R;
import com.pelvidor.app.activities.BadgeGalleryActivity;
import com.pelvidor.app.controllers.LifetimeController;
import com.pelvidor.app.controllers.ThisWeekAchievementsController;

public class AchievementsFragment extends StatusCardFragment {

    //--------------------------------------------------------------------------
    //
    // Constructors
    
    /**
     * Default constructor required by Android to dynamically instantiate the
     * fragment.
     */
    public AchievementsFragment() {
        
        super();
    }

    //--------------------------------------------------------------------------
    //
    // Overridden methods of StatusCardFragment
    
    protected void initialize(LayoutInflater inflater) {
       
        // Both controllers must be registered before setPerspective below, because
        // setActiveController looks them up by perspective.
        m_thisWeekController = new ThisWeekAchievementsController(this);
        
        addController(Perspective.THIS_WEEK, m_thisWeekController);
        
        m_lifetimeController = new LifetimeController(this);

        addController(Perspective.LIFETIME, m_lifetimeController);
        
        // The menu texts must be loaded before setPerspective, since activating a perspective
        // builds the popup menu from them.
        m_lifetimeMenuItemText = getString(R.string.view_lifetime);
        m_thisWeekMenuItemText = getString(R.string.view_this_week);
        m_badgeGalleryMenuItemText = getString(R.string.View_Badge_Gallery);
        
        setLeftButtonText(getString(R.string.Badges));

        setPerspective(Perspective.THIS_WEEK);
    }
    
    protected void saveState(Bundle bundle) {
        
        // Stored by name, so restoreState depends on the enum constant names staying the same.
        bundle.putString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME, m_activePerspective.name());
    }
    
    protected void restoreState(Bundle bundle) {
        
        if (bundle.containsKey(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME)) {
            
            String perspectiveName = bundle.getString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME);
            
            // valueOf throws IllegalArgumentException for an unknown name, so renaming a
            // Perspective constant breaks restoring bundles saved under the old name.
            Perspective perspective = Perspective.valueOf(perspectiveName);
            
            setPerspective(perspective);
        }
    }
    
    protected void handleMenuItemClicked(int position, String menuItem) {
        
        // Matching uses the displayed text, not the position; a text that matches none of the
        // three strings is ignored.
        if (menuItem.equals(m_lifetimeMenuItemText)) {
            
            setPerspective(Perspective.LIFETIME);
        }
        else if (menuItem.equals(m_thisWeekMenuItemText)) {
            
            setPerspective(Perspective.THIS_WEEK);
        }
        else if (menuItem.equals(m_badgeGalleryMenuItemText)) {
            
            // Same action as the left button, reachable from the menu as well.
            Intent intent = new Intent(getActivity(), BadgeGalleryActivity.class);
            
            startActivity(intent);
        }
    }
    
    protected void handleLeftButtonClicked() {

        Intent intent = new Intent(getActivity(), BadgeGalleryActivity.class);
        
        startActivity(intent);
    }
    
    //--------------------------------------------------------------------------
    //
    // Private methods
    
    private void setPerspective(Perspective perspective) {
        
        // Any other value leaves the current perspective and menu untouched.
        if (perspective == Perspective.THIS_WEEK) {
            
            activateThisWeekPerspective();
        }
        else if (perspective == Perspective.LIFETIME) {
            
            activateLifetimePerspective();
        }
    }
    
    private void activateThisWeekPerspective() {
        
        setActiveController(Perspective.THIS_WEEK);

        m_activePerspective = Perspective.THIS_WEEK;
        
        // The menu lists the gallery and the other perspective only; the current one is left out.
        String[] menuItems = {m_badgeGalleryMenuItemText, m_lifetimeMenuItemText};

        setPopupMenu(menuItems);
    }
    
    private void activateLifetimePerspective() {
        
        setActiveController(Perspective.LIFETIME);

        m_activePerspective = Perspective.LIFETIME;
        
        String[] menuItems = {m_badgeGalleryMenuItemText, m_thisWeekMenuItemText};

        setPopupMenu(menuItems);
    }
    
    //--------------------------------------------------------------------------
    //
    // Nested types
    
    private enum Perspective {
        
        THIS_WEEK,
        
        LIFETIME
    }
    
    //--------------------------------------------------------------------------
    //
    // Member data
    
    private ThisWeekAchievementsController m_thisWeekController;
    private LifetimeController m_lifetimeController;
    private String m_lifetimeMenuItemText;
    private String m_thisWeekMenuItemText;
    private String m_badgeGalleryMenuItemText;
    private Perspective m_activePerspective;
    
    /**
     * Bundle key only; the value stored under it is the perspective's enum name, not a numeric id.
     */
    private static final String BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME = "ActivePerspectiveId";
}
