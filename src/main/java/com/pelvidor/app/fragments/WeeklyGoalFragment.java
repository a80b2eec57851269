/*
 * A status card with two perspectives, this week and goal history, each backed by a controller
 * registered with the base class under its enum constant. initialize builds both controllers, sets
 * the menu labels and the left button text, and starts on this week. restoreState may then switch
 * to the saved perspective. Switching perspective activates its controller and rebuilds the popup
 * menu to offer the set-goal entry plus the other perspective. The set-goal entry and the left
 * button both open ChangeGoalActivity.
 */
package com.pelvidor.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;
import com.pelvidor.app.activities.ChangeGoalActivity;
import com.pelvidor.app.controllers.GoalHistoryController;
import com.pelvidor.app.controllers.ThisWeekController;

public class WeeklyGoalFragment extends StatusCardFragment {
	/**
	 * Holds the perspective's enum name, which restoreState converts back with valueOf.
	 */
	private static final String BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME = "ActivePerspectiveId"; // String
	
	private enum Perspective {
		THIS_WEEK,
		GOAL_HISTORY
	};
	
	private Perspective m_activePerspective;
	
	private ThisWeekController m_thisWeekController;
	private GoalHistoryController m_goalHistoryController;
	private String m_historyMenuItemText;
	private String m_thisWeekMenuItemText;
	private String m_setGoalMenuItemText;
	
	/* ---------------------------------------------------------------------------------------
	 * Overrides
	 * --------------------------------------------------------------------------------------- */
	@Override
	protected void initialize(LayoutInflater inflater) {
		m_goalHistoryController = new GoalHistoryController(this);
		m_thisWeekController = new ThisWeekController(this);
	
		// Enum constants serve as controller ids. Their toString is the constant name, which keys
		// the saved controller states.
		addController(Perspective.GOAL_HISTORY, m_goalHistoryController);
		addController(Perspective.THIS_WEEK, m_thisWeekController);
		
		// The labels must be set before setPerspective, because the menu arrays are built from
		// them.
		updateSetGoalMenuItemText();
		m_historyMenuItemText   = getString(R.string.view_history);
		m_thisWeekMenuItemText  = getString(R.string.view_this_week);
		
		setLeftButtonText(getString(R.string.Goal));
		
		// Default perspective. restoreState may override it when a saved one exists.
		setPerspective(Perspective.THIS_WEEK);
	}
	@Override
	protected void saveState(Bundle outState) {
		// m_activePerspective is always set here, because initialize calls setPerspective before
		// any save.
		outState.putString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME, m_activePerspective.name());
	}
	
	@Override
	protected void restoreState(Bundle savedState) {
		if(savedState.containsKey(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME)) {
			String perspectiveName = savedState.getString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME);
			Perspective perspective = Perspective.valueOf(perspectiveName);
			setPerspective(perspective);
		}
	}
	
	@Override
	protected void handleMenuItemClicked(int itemIndex, String itemText) {
            // Items are matched by their displayed text, not by index, so the three labels must
            // differ for each branch to be reachable.
            if(itemText.equals(m_historyMenuItemText)) {
                setPerspective(Perspective.GOAL_HISTORY);
            } else if(itemText.equals(m_thisWeekMenuItemText)) {
                setPerspective(Perspective.THIS_WEEK);
            } else if(itemText.equals(m_setGoalMenuItemText)) {
                Intent intent = new Intent(getActivity().getBaseContext(),
                                ChangeGoalActivity.class);
                startActivity(intent);
            }
	}
	
	@Override
	protected void handleLeftButtonClicked() {
            Intent intent = new Intent(getActivity().getBaseContext(), ChangeGoalActivity.class);
            startActivity(intent);
	}
	
	/* ---------------------------------------------------------------------------------------
	 * Private Methods
	 * --------------------------------------------------------------------------------------- */
	private void setPerspective(Perspective perspective) {
		if(Perspective.THIS_WEEK == perspective) {
			activateThisWeekPerspective();
		} else if(Perspective.GOAL_HISTORY == perspective) {
			activateHistoryPerspective();
		}
	}

	private void activateThisWeekPerspective() {
		setActiveController(Perspective.THIS_WEEK);
		m_activePerspective = Perspective.THIS_WEEK;
		// The menu never lists the perspective already showing. This view offers set-goal and
		// history.
		String[] items = { m_setGoalMenuItemText, m_historyMenuItemText };
		setPopupMenu(items);
	}

	private void activateHistoryPerspective() {
		setActiveController(Perspective.GOAL_HISTORY);
		m_activePerspective = Perspective.GOAL_HISTORY;
		String[] items = { m_setGoalMenuItemText, m_thisWeekMenuItemText };
		setPopupMenu(items);
	}
	
	private void updateSetGoalMenuItemText() {
		// The label is chosen once, during initialize. A valid existing goal gives the change-goal
		// text, and anything else gives set-goal.
		AccountManager accountManager = AccountManager.getInstance();
		WeeklyFitnessGoal goal = accountManager.getWeeklyFitnessGoal();
		if(null!=goal && goal.isValid()) {
			m_setGoalMenuItemText = getString(R.string.Change_Goal);
		} else {
			m_setGoalMenuItemText = getString(R.string.Set_Goal);
		}
	}
}
