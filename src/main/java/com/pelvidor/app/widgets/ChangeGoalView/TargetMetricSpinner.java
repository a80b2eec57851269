package com.pelvidor.app.widgets.ChangeGoalView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Item positions follow m_targetMetrics, which maps a selected position back to a goal type.
 */
public class TargetMetricSpinner extends Spinner {

    // Listener interface.
    public interface OnItemSelectedListener {
        // Called when the spinner selection changes.
        abstract public void onItemSelected(WeeklyFitnessGoal.GoalType goalType);
    }


    // Private members.
    private List<WeeklyFitnessGoal.GoalType> m_targetMetrics = new ArrayList<WeeklyFitnessGoal.GoalType>();

    // Listener to notify on changes.
    private OnItemSelectedListener m_onItemSelectedListener;



    /**
     * Constructor.
     */
    public TargetMetricSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The goal types from which we can choose.
        m_targetMetrics.add(WeeklyFitnessGoal.GoalType.CALORIES);
        // This order is the display order and the index used by setGoalType, getGoalType and the
        // selection callback.
        m_targetMetrics.add(WeeklyFitnessGoal.GoalType.DISTANCE);
        m_targetMetrics.add(WeeklyFitnessGoal.GoalType.DURATION);

        m_onItemSelectedListener = null;

        // Installed once, this framework listener turns a position into a goal type and forwards
        // it. setOnItemSelectedListener taking the nested interface is a separate overload, so
        // setting the client listener does not replace this one.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made before a client listener is set are not reported.
                if (m_onItemSelectedListener != null) {
                    // Find the goal type at that position and notify the listener.
                    WeeklyFitnessGoal.GoalType goalType = m_targetMetrics.get(position);
                    m_onItemSelectedListener.onItemSelected(goalType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }



    /**
     * Sets a listener to notify on changes.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Stores only the client listener; the framework listener from the constructor stays in
        // place.
        m_onItemSelectedListener = listener;
    }



    /**
     * Sets the currently selected goal type in the spinner.
     */
    public void setGoalType(WeeklyFitnessGoal.GoalType goalType) {
        // The index follows m_targetMetrics order, which matches the adapter built in
        // initializeTargetMetricSpinner.
        int index = m_targetMetrics.indexOf(goalType);
        setSelection(index);
    }



    /**
     * Returns the currently selected goal type in the spinner.
     */
    public WeeklyFitnessGoal.GoalType getGoalType() {
        int index = getSelectedItemPosition();
        return m_targetMetrics.get(index);
    }



    /**
     * onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Items are added only after inflation; until then the spinner has no adapter.
        initializeTargetMetricSpinner();
    }



    /**
     * Populates the target metric spinner.
     */
    private void initializeTargetMetricSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.change_goal_spinner_item);

        for (WeeklyFitnessGoal.GoalType goalType : m_targetMetrics) {
            String text = getTargetMetricString(goalType);
            adapter.add(text);
        }

        setAdapter(adapter);
    }



    /**
     * Returns a string for a goal type.
     */
    private String getTargetMetricString(WeeklyFitnessGoal.GoalType goalType) {
        // A goal type with no branch below gets an empty label.
        String value = "";

        if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
            value = getContext().getString(R.string.Calories);
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            value = getContext().getString(R.string.Distance);
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            value = getContext().getString(R.string.Duration);

        }

        return value;
    }

}
