/*
 * Shows the four fitness focus types as localized labels in a drop-down and converts between the
 * selected row and a FocusType. The constructor fills an ordered list of types. Once inflation
 * finishes, an adapter gets one label per list entry in that same order, so a row position equals
 * the type's list index. The setter and getter rely on that match: one looks the type up with
 * indexOf, the other reads the entry at the selected position.
 */
package com.pelvidor.app.widgets.ChangeGoalView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.List;

public class CurrentFocusSpinner extends Spinner {

    // Private members.
    private List<WeeklyFitnessGoal.FocusType> m_focusTypes = new ArrayList<>();


    /**
     * Constructor.
     */
    public CurrentFocusSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This order fixes the row positions: BE_FIT is row 0, LOSE_WEIGHT row 1, GET_TONED row 2,
        // PUSH_PERFORMANCE row 3.
        m_focusTypes.add(WeeklyFitnessGoal.FocusType.BE_FIT);
        m_focusTypes.add(WeeklyFitnessGoal.FocusType.LOSE_WEIGHT);
        m_focusTypes.add(WeeklyFitnessGoal.FocusType.GET_TONED);
        m_focusTypes.add(WeeklyFitnessGoal.FocusType.PUSH_PERFORMANCE);
    }



    /**
     * Sets the focus type of the spinner.
     */
    public void setFocusType(WeeklyFitnessGoal.FocusType focusType) {
        int index = m_focusTypes.indexOf(focusType);
        setSelection(index);
    }



    /**
     * Returns the focus type of the spinner.
     */
    public WeeklyFitnessGoal.FocusType getFocusType() {
        int index = getSelectedItemPosition();
        return m_focusTypes.get(index);
    }



    /**
     * onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructor has already filled the list, so the labels can be built from it here.
        initializeCurrentFocusSpinner();
    }



    /**
     * Populates the current focus spinner.
     */
    private void initializeCurrentFocusSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.change_goal_spinner_item);

        for (WeeklyFitnessGoal.FocusType focusType : m_focusTypes) {
            String text = getCurrentFocusString(focusType);
            adapter.add(text);
        }

        setAdapter(adapter);
    }



    /**
     * Returns a string for a focus type.
     */
    private String getCurrentFocusString(WeeklyFitnessGoal.FocusType focusType) {
        // A type matching none of the branches keeps this empty label.
        String value = "";

        if (focusType == WeeklyFitnessGoal.FocusType.BE_FIT) {
            value = getContext().getString(R.string.Be_Fit);
        }
        else if (focusType == WeeklyFitnessGoal.FocusType.GET_TONED) {
            value = getContext().getString(R.string.Get_Toned);
        }
        else if (focusType == WeeklyFitnessGoal.FocusType.LOSE_WEIGHT) {
            value = getContext().getString(R.string.Lose_Weight);
        }
        else if (focusType == WeeklyFitnessGoal.FocusType.PUSH_PERFORMANCE) {
            value = getContext().getString(R.string.Push_Performance);
        }

        return value;
    }

}
