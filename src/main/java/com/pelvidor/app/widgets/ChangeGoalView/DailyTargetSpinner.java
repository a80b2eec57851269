package com.pelvidor.app.widgets.ChangeGoalView;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.KeyboardUtils;
import com.pelvidor.app.utils.MinMaxIntegerInputFilter;
import com.pelvidor.app.widgets.SuffixEditText;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A preset spinner plus an edit text for custom values. The spinner's last item is Custom, at
 * index m_targets.length, and the edit text is shown only while Custom is selected.
 */
public class DailyTargetSpinner extends FrameLayout {

    // Configuration constants.
    private final double[] m_durationTargets = new double[] {10, 20, 30, 45, 60, 90, 120};
    /**
     * US distance presets, shown with the mi suffix.
     */
    private final double[] m_distanceTargets = new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Metric distance presets, shown with the km suffix, running to 15 rather than 10.
     */
    private final double[] m_metricDistanceTargets = new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * Calorie presets go in steps of 50 up to 900, then jump to 1000.
     */
    private final double[] m_calorieTargets = new double[] {100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900, 1000};


    // Listener interface.
    public interface OnValueChangedListener {
        /**
         * Called when the spinner value changes.
         *
         * @param value The new daily target.
         */
        abstract public void onValueChanged(double value);
    }

    // Private views.
    private Spinner m_spinner;
    private SuffixEditText m_editText;


    // Listener to notify on changes.
    private OnValueChangedListener m_onValueChangedListener = null;


    private WeeklyFitnessGoal.GoalType m_goalType;
    private MeasurementSystem m_measurementSystem;

    // A list of the daily targets in units compatible with the goal type and measurement system.
    private double[] m_targets = m_distanceTargets;

    // Input filters for the edit text, one per goal type.
    InputFilter m_caloriesInputFilter;
    InputFilter m_durationInputFilter;
    InputFilter m_distanceInputFilter;


    /**
     * Constructor.
     */
    public DailyTargetSpinner(Context context) {
        this(context, null);
    }



    /**
     * Constructor.
     */
    public DailyTargetSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.change_goal_daily_target_spinner, this, true);

        // An input filter that allows only whole numbers from 0 to 99999.
        m_caloriesInputFilter = new MinMaxIntegerInputFilter(0, 99999);
        // Duration uses the same whole-number range of 0 to 99999 as calories.
        m_durationInputFilter = new MinMaxIntegerInputFilter(0, 99999);
        // Accepts an edit only if the whole resulting text parses as a number in [0, 100000) and
        // has at most two decimals. For example, "12.3" plus "4" gives "12.34", which is kept, but
        // "12.345" is refused. "1." is allowed, since it parses as 1.0 and matches the pattern.
        m_distanceInputFilter = new InputFilter() {
            @Override
            public CharSequence filter(
                    CharSequence source,
                    int start,
                    int end,
                    Spanned dest,
                    int dstart,
                    int dend)
            {
                // Build the string that would result from this edit.
                try {
                    String destString = dest.toString();
                    String destStart = destString.substring(0, dstart);

                    String destEnd = dest.toString().substring(dend);

                    String sourceString = source.toString();
                    // Only the inserted range of source counts, so the substring is taken when
                    // that range is not the whole string.
                    if ((start != 0) || (end != sourceString.length())) {
                        sourceString = sourceString.substring(start, end);
                    }

                    String combinedString = destStart + sourceString + destEnd;

                    // See if the combined string is valid.
                    boolean isValid = false;
                    // Throws on empty or non-numeric text, which is caught below as a rejection.
                    // The pattern check is still needed because parseDouble also accepts forms
                    // like "1e3", which it refuses.
                    double input = Double.parseDouble(combinedString);
                    if (input >= 0.0 && input < 100000) {
                        if (combinedString.matches("\\d+|\\d+\\.\\d{0,2}")) {
                            isValid = true;
                        }
                    }

                    if (isValid) {
                        // Null keeps the edit as typed.
                        return null;
                    }
                } catch (NumberFormatException e) {}

                // Returning "" drops the inserted text. For a pure deletion the source is already
                // empty, so the deletion still happens, and clearing the field works even though
                // "" fails to parse.
                return "";
            }
        };
    }



    /**
     * Sets a listener to notify on changes.
     */
    public void setOnValueChangedListener(OnValueChangedListener listener) {
        m_onValueChangedListener = listener;
    }



    /**
     * Sets up the daily target spinner and edittext based on the goal type and measurement system.
     */
    public void setFormat(WeeklyFitnessGoal.GoalType goalType, MeasurementSystem measurementSystem) {
        // Save off the parameters.
        m_goalType = goalType;
        // Both fields must be stored before the steps below, because setDailyTargets, the suffix
        // and the distance formatting read m_measurementSystem. The targets must be chosen before
        // initializeSpinner builds the adapter. The edit text is cleared before setDefaultValue so
        // a custom default can refill it.
        m_measurementSystem = measurementSystem;

        // Determine which list of daily targets to use as choices in the spinner.
        setDailyTargets(goalType);

        // Initialize the spinner based on the goal type and locale.
        initializeSpinner(goalType);

        // Set the input filters on the edit text, which will determine what type of string the user may enter.
        setEditTextInputFilter(goalType);

        // Set a suffix on the edit text.
        setEditTextSuffix(goalType);

        // Clear the edit text.
        clearEditText();

        // Set the default daily target.
        setDefaultValue(goalType);
    }



    /**
     * Returns the goal type being used on the daily target spinner.
     */
    public WeeklyFitnessGoal.GoalType getGoalType() {
        return m_goalType;
    }



    /**
     * Returns the measurement system being used on the daily target spinner.
     */
    public MeasurementSystem getMeasurementSystem() {
        return m_measurementSystem;
    }


    /**
     * Sets the daily target as a double, for example 3000 for 3000 calories.
     */
    public void setTarget(double target) {
        // With Custom already selected, only the text changes, and the spinner selection and
        // visibility are left as they are.
        if (isSpinnerCustom()) {
            // Turn on the edit text and set its value.
            setEditText(target);
        } else {
            // Find index that matches the new target and set spinner to that index.
            boolean isCustom = setSpinner(target);
            // A value not among the presets selects Custom and shows it in the edit text. For
            // example, 325 calories selects Custom with the text "325".
            if (isCustom) {
                setEditText(target);
                m_editText.setVisibility(View.VISIBLE);
            }
        }
    }



    /**
     * Returns the daily target for the current format, for example 3000 for 3000 calories.
     */
    public double getTarget() {
        // Stays -1 when the custom text is empty or not a number.
        double target = -1;
        int index = m_spinner.getSelectedItemPosition();

        // Index m_targets.length is the Custom item, which is appended after the presets.
        if (isTargetsIndexCustom(index)) {
            // The spinner is set to custom. Get the target from the edit text.
            try {
                String text = m_editText.getText().toString();
                target = Double.parseDouble(text);
            }
            catch (NumberFormatException e) {
                // The format is incorrect. Do nothing.
            }
        }
        else {
            // The spinner is not custom. Get the target from the daily targets array.
            target = m_targets[index];
        }

        return target;
    }



    /**
     * onFinishInflate.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Get references to the UI views.
        m_spinner = (Spinner) findViewById(R.id.dailytargetSpinnerInternal);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                handleSpinnerItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both views must be found before setFormat below, which uses them.
        m_editText = (SuffixEditText) findViewById(R.id.dailyTargetEditText);
        m_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionID, KeyEvent event) {
                // See if the user clicked the done button in the virtual keyboard.
                if ((actionID == EditorInfo.IME_ACTION_DONE) || (actionID == EditorInfo.IME_NULL)) {
                    // Remove focus from the edit text.
                    removeFocusFromDailyTargetEditText();

                    notifyListenerOfTargetChanged();
                }

                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs.
                return false;
            }

        });

        // Set the daily target spinner to distance / US.
        setFormat(WeeklyFitnessGoal.GoalType.DISTANCE, MeasurementSystem.US);
    }



    /**
     * Notifies the listener that the target has changed.
     */
    private void notifyListenerOfTargetChanged() {
        // Without a listener, getTarget is not evaluated at all.
        if (m_onValueChangedListener != null) {
            // Get the target and notify the client.
            double target = getTarget();
            m_onValueChangedListener.onValueChanged(target);
        }
    }



    /**
     * Sets which list of daily targets to use.
     */
    private void setDailyTargets(WeeklyFitnessGoal.GoalType goalType) {
        // A goal type with no branch here keeps the previous targets.
        if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
            m_targets = m_calorieTargets;
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            if (m_measurementSystem == MeasurementSystem.METRIC) {
                m_targets = m_metricDistanceTargets;
            } else {
                m_targets = m_distanceTargets;
            }
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            m_targets = m_durationTargets;
        }
    }



    /**
     * Populates the daily target spinner with values for the specified goal type and locale.
     */
    private void initializeSpinner(WeeklyFitnessGoal.GoalType goalType) {
        // Format a list of the appropriate string to display in the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.change_goal_spinner_item);
        if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
            for (int i = 0; i < m_targets.length; ++i) {
                String text = formatDailyTargetCalories(m_targets[i]);
                adapter.add(text);
            }

        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            for (int i = 0; i < m_targets.length; ++i) {
                String text = formatDailyTargetDuration(m_targets[i]);
                adapter.add(text);
            }
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            for (int i = 0; i < m_targets.length; ++i) {
                String text = formatDailyTargetDistance(m_targets[i]);
                adapter.add(text);
            }
        }
        // Custom is always added last, so its position equals m_targets.length, as
        // isTargetsIndexCustom expects.
        adapter.add(getContext().getString(R.string.Custom));

        m_spinner.setAdapter(adapter);
    }



    /**
     * Sets the default value for the daily target for the specified goal type.
     */
    private void setDefaultValue(WeeklyFitnessGoal.GoalType goalType) {
        // 350, 30 and 3 appear in their preset lists (3 in both distance lists), so each default
        // selects a preset rather than Custom.
        if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
            setTarget(350.0);
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            setTarget(30.0);
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            setTarget(3.0);
        }
    }



    /**
     * Sets the text filter that determines what type of input is allowed in the edit text.
     */
    private void setEditTextInputFilter(WeeklyFitnessGoal.GoalType goalType) {
        // The calories filter is the fallback for any goal type not matched below.
        InputFilter inputFilter = m_caloriesInputFilter;
        if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            inputFilter = m_durationInputFilter;
        }
        else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            inputFilter = m_distanceInputFilter;
        }

        // setFilters replaces every filter on the edit text, so only this one applies.
        m_editText.setFilters(new InputFilter[] {inputFilter});
    }



    /**
     * Sets a suffix to put on the end of the daily target text.
     */
    private void setEditTextSuffix(WeeklyFitnessGoal.GoalType goalType) {
        // Calories get no suffix.
        String suffix = "";
        if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            String formatString = getContext().getString(R.string.number_of_min);
            // Formatting with an empty argument leaves only the rest of the number_of_min text as
            // the suffix.
            suffix = String.format(formatString, "");
        } else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            if (m_measurementSystem == MeasurementSystem.METRIC) {
                // The leading space separates the unit from the typed number.
                suffix = " " + getContext().getString(R.string.km);
            } else {
                suffix = " " + getContext().getString(R.string.mi);
            }
        }
        m_editText.setSuffix(suffix);
    }



    /**
     * Formats daily target calories for the spinner.
     */
    private String formatDailyTargetCalories(double target) {
        return formatCalories(target);
    }



    /**
     * Formats daily target duration for the spinner.
     */
    private String formatDailyTargetDuration(double target) {
        String formatString = getContext().getString(R.string.number_of_min);
        String text = formatDuration(target);
        return String.format(formatString, text);
    }



    /**
     * Formats daily target distance for the spinner.
     */
    private String formatDailyTargetDistance(double target) {
        String text;

        if (m_measurementSystem == MeasurementSystem.METRIC) {
            text = formatDistance(target) + " " + getContext().getString(R.string.km);
        } else {
            text = formatDistance(target) + " " + getContext().getString(R.string.mi);
        }
        return text;
    }



    /**
     * Sets the daily target spinner based on the specified value.
     */
    private boolean setSpinner(double target) {
        // Find the target in the existing targets and set the spinner accordingly.
        boolean isCustom = true;
        for (int i = 0; i < m_targets.length; i++) {
            // This is an exact comparison: 3.0 matches the preset 3, but 3.001 selects Custom.
            if (m_targets[i] == target) {
                // Passing false selects without animation.
                m_spinner.setSelection(i, false);
                isCustom = false;
                break;
            }
        }

        // Did not find the target in the existing targets. Set the spinner to Custom.
        if (isCustom) {
            // The last item is Custom.
            int lastIndex = m_spinner.getCount() - 1;
            m_spinner.setSelection(lastIndex, false);
        }

        return isCustom;
    }



    /**
     * Clears the edit text.
     */
    private void clearEditText() {
        m_editText.setText("");
    }



    /**
     * Sets the daily target edit text based on the specified value.
     */
    private void setEditText(double target) {
        String text = "";
        if (m_goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
            text = formatDailyTargetCalories(target);
        } else if (m_goalType == WeeklyFitnessGoal.GoalType.DURATION) {
            text = formatDailyTargetDuration(target);
        } else if (m_goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
            text = formatDailyTargetDistance(target);
        }

        // The field takes plain digits with a '.' decimal point, as its input filters and getTarget
        // read them, so the locale's grouping is dropped and its decimal separator becomes '.'.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        text = text.replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getDecimalSeparator(), '.');

        // Strip off the suffix, if there's one on the end.
        Pattern regex = Pattern.compile("^([0123456789.,]+).*$");
        Matcher matcher = regex.matcher(text);
        // If there is no match, such as text that starts with something other than a digit, the
        // full formatted text is used.
        if (matcher.matches()) {
            text = matcher.group(1);
        }

        m_editText.setText(text);
    }



    /**
     * Returns True if the daily target spinner is currently set to custom.
     */
    private boolean isSpinnerCustom() {
        int selectedItemPosition = m_spinner.getSelectedItemPosition();
        return isTargetsIndexCustom(selectedItemPosition);
    }



    /**
     * Returns True if the index in the spinner for the specified index indicates the spinner is
     * in custom mode.
     */
    private boolean isTargetsIndexCustom(int index) {
        // Only the one index equal to the number of presets counts as custom.
        return (index == m_targets.length);
    }



    /**
     * Handles a selection in the spinner list of daily targets.
     */
    private void handleSpinnerItemSelected(int index) {
        // See if the user selected the last element, Custom. If they selected anything above,
        // turn off the edit text.
        if (isTargetsIndexCustom(index)) {
            // See if the edit text is invisible. We only want to yank the keyboard out if the
            // user switches from a preset to Custom, which is from an invisible state to a
            // visible state.
            if (m_editText.getVisibility() == View.GONE) {
                // Clear the text so user has to re-enter value.
                clearEditText();

                // Display the edit text.
                m_editText.setVisibility(View.VISIBLE);

                // Set focus and show the soft keyboard.
                m_editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable runs after the visibility change, so focus is requested on
                        // a shown view. The keyboard opens only if focus was actually granted.
                        if (m_editText.requestFocus()) {
                            KeyboardUtils.showSoftKeyboard(getContext(), m_editText);
                        }
                    }
                }, 50);
            }
        }
        else {
            // They selected a preset value. Set state accordingly.

            // Hide the soft keyboard if its being shown.
            Context context = getContext();
            // Hiding the keyboard needs an Activity, so with any other context the keyboard is
            // left as it is.
            if (context instanceof Activity) {
                KeyboardUtils.hideSoftKeyboard((Activity) context);
            }

            // Make edit text invisible.
            m_editText.setVisibility(View.GONE);

            // Only preset picks notify here. A custom value is reported from the editor's Done
            // action instead.
            notifyListenerOfTargetChanged();
        }
    }



    /**
     * Removes focus from the daily target edit text.
     */
    private void removeFocusFromDailyTargetEditText() {
        // Toggling focusability drops the current focus while keeping the field focusable.
        m_editText.setFocusable(false);
        m_editText.setFocusable(true);
        // setFocusable(false) also clears focusability in touch mode, so that is restored too.
        m_editText.setFocusableInTouchMode(true);
    }



    /**
     * Formats a number as a localized calorie value.
     */
    private String formatCalories(double calories) {
        Locale locale = Locale.getDefault();
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        formatter.setGroupingUsed(true);
        // No fraction digits, with grouping: 350.6 becomes "351", and 1000 becomes "1,000" in a US
        // locale.
        formatter.setMaximumFractionDigits(0);

        return formatter.format(calories);
    }



    /**
     * Formats a number as a localized duration value.
     */
    private String formatDuration(double duration) {
        Locale locale = Locale.getDefault();
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        formatter.setGroupingUsed(true);
        formatter.setMaximumFractionDigits(0);

        return formatter.format(duration);
    }



    /**
     * Formats a number as a localized distance value.
     */
    private String formatDistance(double distance) {
        Locale locale = Locale.getDefault();
        NumberFormat formatter = NumberFormat.getNumberInstance(locale);
        formatter.setGroupingUsed(true);

        // Fewer decimals for larger values: 3.456 becomes "3.46", 250.27 becomes "250.3", and
        // 1234.7 becomes "1,235".
        if (distance < 100.0) {
            // Two digit whole number - allow up to two places after the decimal point
            formatter.setMaximumFractionDigits(2);
        } else if (distance < 1000.0) {
            // Three digit whole number - one place after the decimal point
            formatter.setMaximumFractionDigits(1);
        } else if (distance < 100000.0) {
            // Four or five digit whole number - switch to no fractional part
            formatter.setMaximumFractionDigits(0);
        }

        return formatter.format(distance);
    }

}
