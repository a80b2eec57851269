/*
 * Shows three alert switches for new badges, the weekly goal summary and the Saturday goal
 * reminder, each starting from the value AlertSettings holds. Every change is written back through
 * AlertSettings as soon as the view reports it, so there is nothing to save on exit. An
 * always-visible Done action item notifies the hosting activity, which onAttach requires to
 * implement AlertSettingsFragmentListener.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.AlertSettings;
import com.pelvidor.app.views.AlertSettingsFragmentView;

/**
 * Manages the view and behavior associated with the Alert Settings screen.
 *
 */
public class AlertSettingsFragment extends SherlockFragment implements AlertSettingsFragmentView.ViewListener {
    
    /**
     * The host decides what Done does, typically leaving the screen; settings are already saved by
     * then.
     */
    public interface AlertSettingsFragmentListener {
        
        public void done();
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        
        // Without this call onCreateOptionsMenu is never invoked and the Done item does not
        // appear.
        setHasOptionsMenu(true);

        m_view = AlertSettingsFragmentView.getInstance(getSherlockActivity());
        
        m_view.initialize(AlertSettings.newBadgeAlertEnabled(getActivity()),
                          AlertSettings.weeklyGoalSummaryAlertEnabled(getActivity()),
                          AlertSettings.saturdayGoalReminderAlertEnabled(getActivity()));
        
        m_view.setListener(this);
        
        return m_view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        // The title is never shown because a custom action view replaces the item's rendering
        // below.
        MenuItem doneMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY");

        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        doneMenuItem.setActionView(R.layout.done_option_item);

        View doneMenuItemView = doneMenuItem.getActionView();
        
        // Clicks on a custom action view do not reach onOptionsItemSelected, so the listener is
        // attached to the view itself.
        doneMenuItemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            
                m_listener.done();
            }            
        });
    }

    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        
        try {
            
            // Failing here surfaces a missing interface at attach time rather than on the first
            // Done tap.
            m_listener = (AlertSettingsFragmentListener)activity;
        }
        catch (ClassCastException cce) {
            
            String message = activity.toString();
            message += " must implement AlertSettingsFragmentListener";
            
            throw new ClassCastException(message);
        }
    }
    
    //--------------------------------------------------------------------------
    //
    // ViewListener interface
    
    public void newBadgeAlertSettingChanged(boolean enabled) {
        
        // Each toggle is persisted immediately, so the three settings are independent and need no
        // separate commit step.
        AlertSettings.enableNewBadgeAlert(getActivity(), enabled);
    }
    
    public void weeklyGoalSummaryAlertSettingChanged(boolean enabled) {
        
        AlertSettings.enableWeeklyGoalSummaryAlert(getActivity(), enabled);
    }
    
    public void goalReminderAlertSettingChanged(boolean enabled) {
        
        AlertSettings.enableSaturdayGoalReminderAlert(getActivity(), enabled);
    }

    //--------------------------------------------------------------------------
    //
    // Private member data
    
    private AlertSettingsFragmentView m_view;
    private AlertSettingsFragmentListener m_listener;
}
