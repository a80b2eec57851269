/*
 * Shows either a prompt to set a weekly goal or a summary of progress toward one, switching
 * between two containers by view state. After inflation, onFinishInflate caches the child widgets
 * and forces the summary state. The setters then forward each value unchanged to the matching
 * child widget, which owns its own formatting. The daily dots and compass widgets are handed out
 * directly for callers to configure, and the set-goal button reaches the caller only through the
 * registered listener.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;
import com.pelvidor.app.widgets.DailyDotsView;
import com.pelvidor.app.widgets.ThisWeekView.AmountRemainingView;
import com.pelvidor.app.widgets.ThisWeekView.CompletedView;
import com.pelvidor.app.widgets.ThisWeekView.DaysLeftTextView;
import com.pelvidor.app.widgets.ThisWeekView.GoalCompass;
import com.pelvidor.app.widgets.ThisWeekView.OnTrackOffTrackView;
import com.pelvidor.app.widgets.ThisWeekView.TargetView;

public class ThisWeekView extends FrameLayout {
    /**
     * Each state maps to one of the two containers, and only that container is visible.
     */
    public enum ViewState {
        NO_GOAL,
        GOAL_SUMMARY,
    }

    public interface ViewListener {
        public void setGoalRequested();
    }

    /**
     * Null until the first setViewState call, which onFinishInflate makes.
     */
    private ViewState m_viewState;
    private ViewListener m_viewListener = null;
    /**
     * Package-private fields filled in onFinishInflate; they are null before inflation completes,
     * so every setter depends on inflation having run.
     */
    View m_noGoalContainer;
    View m_goalSummaryContainer;
    DaysLeftTextView m_daysLeftTextView;
    AmountRemainingView m_amountRemainingView;
    TargetView m_targetView;
    CompletedView m_completedView;
    DailyDotsView m_dailyDotsView;
    OnTrackOffTrackView m_onTrackOffTrackView;
    GoalCompass m_goalCompass;

    public static ThisWeekView getInstance(Context context) {
        ThisWeekView view = (ThisWeekView)(View.inflate(context, R.layout.this_week_layout, null));
        return(view);
    }

    public ThisWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    public ViewState getViewState() {
        return(m_viewState);
    }

    public void setViewState(ViewState viewState) {
        // Repeating the current state does nothing, and a null state matches neither branch and
        // leaves the state unchanged.
        if(m_viewState != viewState) {
            if(viewState == ViewState.NO_GOAL) {
                m_noGoalContainer.setVisibility(VISIBLE);
                // GONE rather than INVISIBLE, so the hidden container takes no layout space.
                m_goalSummaryContainer.setVisibility(GONE);
                m_viewState = viewState;
            } else if(viewState == ViewState.GOAL_SUMMARY) {
                m_noGoalContainer.setVisibility(GONE);
                m_goalSummaryContainer.setVisibility(VISIBLE);
                m_viewState = viewState;
            }
        }
    }

    public void setDaysLeft(int daysLeft) {
        m_daysLeftTextView.setDaysLeft(daysLeft);
    }

    public void setAmountRemaining(double amountRemaining) {
        m_amountRemainingView.setAmountRemaining(amountRemaining);
    }

    public void setTarget(double target) {
        m_targetView.setTarget(target);
    }

    public void setCompletedDays(int numCompletedDays, int numDaysInGoalPeriod) {
        m_completedView.setCompletedDays(numCompletedDays, numDaysInGoalPeriod);
    }

    public void setOnTrackOffTrackState(OnTrackOffTrackView.State state, double amount, boolean amountIsFuturePace) {
        m_onTrackOffTrackView.setState(state, amount, amountIsFuturePace);
    }

    public void setOnTrackOffTrackVisibility(boolean shouldShow) {
        // INVISIBLE keeps the widget's space, so hiding it does not shift the neighbouring layout.
        int visibility = shouldShow ? View.VISIBLE : View.INVISIBLE;
        m_onTrackOffTrackView.setVisibility(visibility);
    }

    public DailyDotsView getDailyDotsView() {
        return(m_dailyDotsView);
    }

    public GoalCompass getGoalCompass() {
        return(m_goalCompass);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Save references to views.
        m_noGoalContainer = findViewById(R.id.NoGoalContainer);
        m_goalSummaryContainer = findViewById(R.id.GoalSummaryContainer);
        m_daysLeftTextView = (DaysLeftTextView)(findViewById(R.id.daysLeftTextView));
        m_amountRemainingView = (AmountRemainingView)(findViewById(R.id.amountRemainingView));
        m_targetView = (TargetView)(findViewById(R.id.targetView));
        m_completedView = (CompletedView)(findViewById(R.id.completedView));
        m_dailyDotsView = (DailyDotsView)(findViewById(R.id.dailyDotsView));
        m_onTrackOffTrackView = (OnTrackOffTrackView)(findViewById(R.id.onTrackOffTrackView));
        m_goalCompass = (GoalCompass)(findViewById(R.id.goalCompass));

        // Register for view events.
        findViewById(R.id.setGoalButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.setGoalRequested();
                }
            }
        });

        // Configure default state.
         setViewState(ViewState.GOAL_SUMMARY);
    }
}
