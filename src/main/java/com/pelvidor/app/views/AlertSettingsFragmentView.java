/*
 * Shows three alert-setting checkboxes and reports each change through a ViewListener.
 * onFinishInflate binds the boxes and their change handlers, initialize sets their starting
 * states, and setListener supplies the receiver. Changes made while no listener is set are
 * dropped.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelvidor.app.R;

public class AlertSettingsFragmentView extends LinearLayout
{
    public interface ViewListener
    {
        void newBadgeAlertSettingChanged(boolean enabled);
        void weeklyGoalSummaryAlertSettingChanged(boolean enabled);
        void goalReminderAlertSettingChanged(boolean enabled);
    }

    public static AlertSettingsFragmentView getInstance(Context context)
    {
        // The cast requires the layout's root element to be this class, and the view is returned
        // without a parent.
        AlertSettingsFragmentView view = (AlertSettingsFragmentView)View.inflate(context, R.layout.fragment_alert_settings, null);
        return view;
    }

    public AlertSettingsFragmentView(Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_newBadgeAlertCheckBox = (CheckBox)findViewById(R.id.newBadgeAlertCheckbox);
        // The handler runs on any change of checked state, whether from a tap or from setChecked
        // in code.
        m_newBadgeAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no listener the change is silent, as during initialize if setListener has
                // not run yet.
                if (m_listener != null)
                {
                    m_listener.newBadgeAlertSettingChanged(isChecked);
                }
            }
        });

        m_weeklyGoalSummaryAlertCheckBox = (CheckBox)findViewById(R.id.weeklyGoalSummaryAlertCheckbox);
        m_weeklyGoalSummaryAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (m_listener != null)
                {
                    m_listener.weeklyGoalSummaryAlertSettingChanged(isChecked);
                }
            }
        });

        m_goalReminderAlertCheckBox = (CheckBox)findViewById(R.id.goalReminderAlertCheckbox);
        m_goalReminderAlertCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (m_listener != null)
                {
                    m_listener.goalReminderAlertSettingChanged(isChecked);
                }
            }
        });
    }

    /**
     * setChecked notifies a box's change listener only when its state actually changes. If a
     * listener is already set, initialize reports every value that differs from the current state
     * back to it, and calling initialize before setListener avoids that echo.
     */
    public void initialize(boolean newBadgeAlertEnabled,
                           boolean weeklyGoalSummaryAlertEnabled,
                           boolean goalReminderAlertEnabled)
    {
        m_newBadgeAlertCheckBox.setChecked(newBadgeAlertEnabled);
        m_weeklyGoalSummaryAlertCheckBox.setChecked(weeklyGoalSummaryAlertEnabled);
        m_goalReminderAlertCheckBox.setChecked(goalReminderAlertEnabled);
    }

    public void setListener(ViewListener listener)
    {
        m_listener = listener;
    }

    private CheckBox m_newBadgeAlertCheckBox;
    private CheckBox m_weeklyGoalSummaryAlertCheckBox;
    private CheckBox m_goalReminderAlertCheckBox;

    /**
     * Shared by all three change handlers.
     */
    private ViewListener m_listener;
}
