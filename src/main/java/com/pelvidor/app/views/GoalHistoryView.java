/*
 * Shows either an empty-state container or a scrollable-style list of goal history rows inside a
 * FrameLayout, and reports row clicks to a listener. getInstance inflates the layout, and
 * onFinishInflate resolves the child views and shows the history container. Only after that may
 * setViewState, clearItems and addItem run, because they use those references. addItem builds each
 * row, puts a thin separator before every row after the first, and wires the row's click to
 * ViewListener.onGoalClicked.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvidor.app.R;
import com.pelvidor.app.widgets.GoalHistoryView.GoalHistoryListItemView;

public class GoalHistoryView extends FrameLayout {

    private View m_noGoalContainer;
    private View m_goalHistoryContainer;
    private LinearLayout m_goalHistoryList;

    public interface ViewListener {
        void onGoalClicked(String goalId);
    }

    /**
     * Selects which of the two containers is visible; the other is set to GONE so it takes no
     * layout space.
     */
    public static enum ViewState {
        NO_GOAL,
        GOAL_HISTORY,
    }

    // Member variables
    private ViewState m_viewState;

    private ViewListener m_viewListener = null;

    /**
     * Inflates with no parent, so the caller must attach the view; the cast holds only if the
     * layout's root element is this class, and onFinishInflate has already run when it returns.
     */
    public static GoalHistoryView getInstance(Context context) {
        GoalHistoryView v = (GoalHistoryView) View.inflate(context, R.layout.goal_history, null);
        return v;
    }

    public GoalHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener viewListener) {
        m_viewListener = viewListener;
    }

    public ViewState getViewState() {
        return m_viewState;
    }

    /**
     * Does nothing when the state is unchanged. A null argument matches neither branch, so
     * visibility and the stored state stay as they were.
     */
    public void setViewState(ViewState viewState) {
        if (m_viewState != viewState) {
            if (viewState == ViewState.NO_GOAL) {
                m_noGoalContainer.setVisibility(View.VISIBLE);
                m_goalHistoryContainer.setVisibility(View.GONE);
                m_viewState = viewState;
            } else if (viewState == ViewState.GOAL_HISTORY) {
                m_noGoalContainer.setVisibility(View.GONE);
                m_goalHistoryContainer.setVisibility(View.VISIBLE);
                m_viewState = viewState;
            }
        }
    }

    /**
     * Removes separators as well as rows, so the next addItem sees zero children and adds no
     * leading separator.
     */
    public void clearItems() {
        m_goalHistoryList.removeAllViews();
    }

    public void addItem(String goalId, int percent, GoalHistoryListItemView.MetricState metricState) {

        // A separator goes in only when something is already listed, so N rows get N-1 separators:
        // the third row sees 3 children (row, separator, row) and is preceded by one.
        if (m_goalHistoryList.getChildCount() > 0) {
            appendSeparatorToList();
        }

        GoalHistoryListItemView itemView = new GoalHistoryListItemView(getContext());
        itemView.setParameters(goalId, percent, metricState);
        m_goalHistoryList.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                GoalHistoryListItemView goalHistoryListItemView = (GoalHistoryListItemView) view;
                // The id given to the listener is read back from the clicked row's label. Clicks
                // that happen while no listener is set are dropped.
                String goalId = goalHistoryListItemView.getLabel();
                if (m_viewListener != null) {
                    m_viewListener.onGoalClicked(goalId);
                }

            }
        });

    }

    /**
     * Resolves the child references that every other method dereferences. The initial GOAL_HISTORY
     * state always applies here because the stored state starts as null.
     */
    @Override
    protected void onFinishInflate() {

        // Important: Call superclass
        super.onFinishInflate();

        // Find member view references
        m_noGoalContainer = findViewById(R.id.noGoalContainer);
        m_goalHistoryContainer = findViewById(R.id.goalHistoryContainer);
        m_goalHistoryList = (LinearLayout) findViewById(R.id.goalHistoryList);

        // Set initial state
        setViewState(ViewState.GOAL_HISTORY);
    }

    /**
     * Each separator is 2 px high, spans the list width minus 17 px margins on each side, and uses
     * a translucent black (alpha 0x22) fill.
     */
    private void appendSeparatorToList() {
        final LinearLayout.LayoutParams separatorLayoutParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        separatorLayoutParams.setMargins(17, 0, 17, 0);
        View selectionGroupSeparator = new View(getContext());
        selectionGroupSeparator.setBackgroundColor(0x22000000);
        m_goalHistoryList.addView(selectionGroupSeparator, separatorLayoutParams);
    }
}
