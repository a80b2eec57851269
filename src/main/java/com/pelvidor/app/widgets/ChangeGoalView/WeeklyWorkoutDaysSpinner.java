package com.pelvidor.app.widgets.ChangeGoalView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvidor.app.R;

/**
 * Positions 0 to 6 stand for 1 to 7 workout days.
 */
public class WeeklyWorkoutDaysSpinner extends Spinner {

    // Listener interface.
    public interface OnValueChangedListener {
        // Called when the spinner value changes.
        abstract public void onValueChanged(int value);
    }


    // Listener to notify on changes.
    private OnValueChangedListener m_onValueChangeListener = null;



    /**
     * Constructor.
     */
    public WeeklyWorkoutDaysSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Sets a listener to notify on changes.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        m_onValueChangeListener = listener;
    }



    /**
     * Sets the weekly workout days.
     */
    public boolean setWorkoutDays(int days) {
        // Bounds-check the value.
        boolean set = false;

        // Values outside 1 to 7 leave the selection unchanged and return false.
        if (days >= 1 && days <= 7) {
            // The position is days minus one, so 3 days selects position 2. Passing false selects
            // without animation.
            setSelection(days - 1, false);
            set = true;
        }

        return set;
    }



    /**
     * Returns the number of weekly workout days indicated by the spinner.
     */
    public int getWorkoutDays() {
        // Position 0 maps to 1 day.
        return getSelectedItemPosition() + 1;
    }



    /**
     * onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initializeWeeklyWorkoutDaysSpinner();

        // The listener reports the day count, not the position, so position 4 is reported as 5.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (m_onValueChangeListener != null) {
                    // Notify the listener that a new value was selected.
                    m_onValueChangeListener.onValueChanged(getWorkoutDays());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }



    /**
     * Populates the spinner with the day counts 1 through 7.
     */
    private void initializeWeeklyWorkoutDaysSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.change_goal_spinner_item);

        // This range must stay in step with the 1 to 7 check in setWorkoutDays and the offset in
        // getWorkoutDays.
        for (int i = 1; i <= 7; i++) {
            adapter.add(Integer.toString(i));
        }

        setAdapter(adapter);
    }

}
