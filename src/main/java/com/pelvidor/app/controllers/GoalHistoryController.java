/*
 * Builds a card showing goal results for the five weeks before the current one and opens a goal
 * summary when an entry is tapped. getView creates the view lazily. onActivate renders from the
 * AccountManager's cached data, asks it to fetch workouts and goals, and subscribes to its events,
 * which re-render the card until onDeactivate unsubscribes. Each render rebuilds the list and a
 * map from each row label to that row's week-ending date, and onGoalClicked uses that map. getView
 * must run before onActivate or any event, because rendering writes to the view field without a
 * null check.
 */
package com.pelvidor.app.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.GoalUtils;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessGoal.GoalType;
import com.pelvidor.app.R;
import com.pelvidor.app.activities.GoalSummaryActivity;
import com.pelvidor.app.fragments.StatusCardFragment;
import com.pelvidor.app.views.GoalHistoryView;
import com.pelvidor.app.views.GoalHistoryView.ViewListener;
import com.pelvidor.app.widgets.GoalHistoryView.GoalHistoryListItemView;
import com.pelvidor.app.widgets.GoalHistoryView.GoalHistoryListItemView.MetricState;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class GoalHistoryController extends StatusCardController implements AccountEventListener, ViewListener {
    private GoalHistoryView m_goalHistoryView = null;
    /**
     * Maps each visible row label to the Sunday that ends its week, so a click can be turned back
     * into a date; it is rebuilt on every list refresh.
     */
    private Map<String, LocalDate> m_listItemDates = new HashMap<String, LocalDate>();

    public GoalHistoryController(StatusCardFragment parent) {
        super(parent);
    }

    @Override
    public View getView() {
        // Creates the view only once, so every later call returns the same instance, as the base
        // class requires.
        if (m_goalHistoryView == null) {
            initializeView();
        }

        return m_goalHistoryView;
    }

    private void initializeView() {
        m_goalHistoryView = GoalHistoryView.getInstance(getContext());
        m_goalHistoryView.setViewListener(this);
    }

    @Override
    public void onActivate(Bundle bundle) {
        super.onActivate(bundle);

        updateViewState();

        AccountManager accountManager = AccountManager.getInstance();
        // A fetch is requested only when no task of that type is pending or active, so repeated
        // activations do not queue duplicate requests.
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PERFORMED_WORKOUTS)) {
            accountManager.retrievePerformedWorkouts();
        }
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_WEEKLY_FITNESS_GOALS)) {
            accountManager.retrieveWeeklyFitnessGoals();
        }

        accountManager.addListener(this);
    }

    @Override
    public void onDeactivate(Bundle bundle) {
        super.onDeactivate(bundle);

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.removeListener(this);
    }

    @Override
    public void processAccountEvent(AccountEvent event) {
        AccountEvent.Type eventType = event.getType();

        // Only goal and workout changes affect this card, so other account events are ignored.
        if ((eventType == AccountEvent.Type.WEEKLY_FITNESS_GOAL_CREATED) ||
                (eventType == AccountEvent.Type.WEEKLY_FITNESS_GOALS_UPDATED) ||
                (eventType == AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED)) {
            updateViewState();
        }
    }

    private void updateViewState() {
        // Joda weeks run Monday to Sunday, so this is the Sunday ending the previous week. If
        // today is a Wednesday, it is three days ago; if today is Sunday, it is seven days ago.
        // The NO_GOAL state is chosen from that week alone, even if older weeks have goals.
        LocalDate lastSunday = LocalDate.now().minusWeeks(1).withDayOfWeek(DateTimeConstants.SUNDAY);
        WeeklyFitnessGoal goal = AccountManager.getInstance().getGoalOnLocalDate(lastSunday);

        if ((goal != null) && goal.isValid()) {
            m_goalHistoryView.setViewState(GoalHistoryView.ViewState.GOAL_HISTORY);
            updateListItems();
        } else {
            m_goalHistoryView.setViewState(GoalHistoryView.ViewState.NO_GOAL);
        }
    }

    private void updateListItems() {
        // The map and the view rows are cleared together so a label from an earlier render can
        // never resolve to a stale date.
        m_listItemDates.clear();
        m_goalHistoryView.clearItems();

        AccountManager accountManager = AccountManager.getInstance();
        // Starts at the Sunday ending the current week, which may be in the future. The loop steps
        // back one week before each lookup, so iteration 1 uses the same Sunday as updateViewState
        // and iteration 5 uses the Sunday five weeks back.
        LocalDate date = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);

        for (int numWeeksAgo = 1; numWeeksAgo <= 5; numWeeksAgo++) {
            date = date.minusWeeks(1);

            WeeklyFitnessGoal goal = accountManager.getGoalOnLocalDate(date);
            // Weeks with no goal are skipped, so the list can hold fewer than five rows.
            if (goal != null) {
                double progress = GoalUtils.getProgressTowardsGoalOnDate(goal, date);
                double percentage = GoalUtils.getPercentageOfProgressTowardsGoal(goal, progress);
                MetricState metricState = getMetricStateForGoalPercentage(goal, percentage);
                String label = getLabelForNumWeeksAgo(numWeeksAgo);

                m_listItemDates.put(label, date);
                // The displayed percentage is floored, for example 99.7 shows as 99. The metric
                // state is chosen from the unfloored value, which also stays below 100 there.
                m_goalHistoryView.addItem(label, (int) Math.floor(percentage), metricState);
            }
        }
    }

    private MetricState getMetricStateForGoalPercentage(WeeklyFitnessGoal goal, double percentage) {
        // Any goal type other than the three handled falls back to the incomplete calories state.
        MetricState metricState = MetricState.CALORIES;

        GoalType goalType = goal.getGoalType();

        if (goalType == GoalType.CALORIES) {
            // Reaching exactly 100 percent counts as completed.
            if (percentage >= 100) {
                metricState = MetricState.CALORIES_COMPLETED;
            } else {
                metricState = MetricState.CALORIES;
            }
        } else if (goalType == GoalType.DURATION) {
            if (percentage >= 100) {
                metricState = MetricState.DURATION_COMPLETED;
            } else {
                metricState = MetricState.DURATION;
            }
        } else if (goalType == GoalType.DISTANCE) {
            if (percentage >= 100) {
                metricState = MetricState.DISTANCE_COMPLETED;
            } else {
                metricState = MetricState.DISTANCE;
            }
        }

        return metricState;
    }

    private String getLabelForNumWeeksAgo(int numWeeksAgo) {
        // Only values 1 through 5 have labels; any other count yields an empty string.
        String label = "";

        if (numWeeksAgo == 1) {
            label = getContext().getString(R.string.Last_Week);
        } else if (numWeeksAgo == 2) {
            label = getContext().getString(R.string.two_weeks_ago);
        } else if (numWeeksAgo == 3) {
            label = getContext().getString(R.string.three_weeks_ago);
        } else if (numWeeksAgo == 4) {
            label = getContext().getString(R.string.four_weeks_ago);
        } else if (numWeeksAgo == 5) {
            label = getContext().getString(R.string.five_weeks_ago);
        }

        return label;
    }

    @Override
    public void onGoalClicked(String label) {
        // A label not in the current map, such as one from an older render, yields null, and the
        // click is then ignored.
        LocalDate localDate = m_listItemDates.get(label);

        if (localDate != null) {
            Intent intent = new Intent(getContext(), GoalSummaryActivity.class);
            // The date is sent as an ISO yyyy-MM-dd string under the "date" extra.
            intent.putExtra("date", localDate.toString());
            startActivity(intent);
        }
    }
}
