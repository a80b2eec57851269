/*
 * Edits a weekly fitness goal through four spinners and shows a summary of a compass image, the
 * weekly total and the number of workout days. updateFields pushes a stored goal into the
 * spinners, converting the target into display units, and getWeeklyFitnessGoal reverses that
 * conversion to build a new goal. Changes in the metric, workout-day and daily target spinners
 * rebuild the goal that way and redraw the summary. setMeasurementSystem should come before
 * updateFields, because the distance conversion, the target format and the summary text all read
 * m_measurementSystem.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.widgets.ChangeGoalView.CurrentFocusSpinner;
import com.pelvidor.app.widgets.ChangeGoalView.DailyTargetSpinner;
import com.pelvidor.app.widgets.ChangeGoalView.TargetMetricSpinner;
import com.pelvidor.app.widgets.ChangeGoalView.WeeklyWorkoutDaysSpinner;

import java.text.NumberFormat;
import java.util.Locale;

public class ChangeGoalView extends LinearLayout
{
  public static ChangeGoalView getInstance(Context _context)
  {
    ChangeGoalView view = (ChangeGoalView)View.inflate(_context, R.layout.activity_change_goal, null);
    return view;
  }

  public ChangeGoalView(Context _context, AttributeSet _attrs)
  {
    super(_context, _attrs);
    // With US no distance conversion takes place.
    m_measurementSystem = MeasurementSystem.US;
  }

  public void setMeasurementSystem(MeasurementSystem _measurementSystem)
  {
    m_measurementSystem = _measurementSystem;
  }

  public void updateFields(WeeklyFitnessGoal _fitnessGoal)
  {
    WeeklyFitnessGoal.GoalType goalType = _fitnessGoal.getGoalType();

    m_weeklyWorkoutDaysSpinner.setWorkoutDays(_fitnessGoal.getNumberOfWorkouts());
    m_targetMetricSpinner.setGoalType(goalType);
    //Update according to metrics:
    double workoutTarget = _fitnessGoal.getWorkoutTarget();
    if(goalType == WeeklyFitnessGoal.GoalType.DURATION)
    {
      // A stored 1800 appears as 30, and getWeeklyFitnessGoal turns 30 back into 1800.
      workoutTarget /= 60.0f;
    }
    else if(goalType == WeeklyFitnessGoal.GoalType.DISTANCE)
    {
      // The stored distance is treated as miles and shown in kilometres for METRIC; both systems
      // round to two decimals.
      if(m_measurementSystem == MeasurementSystem.METRIC)
      {
        workoutTarget = UnitConversions.milesToKilometers((float) workoutTarget);
      }
      workoutTarget = FormatingUtils.roundToNumDecimals(workoutTarget, 2);
    }

    // The format also records the goal type and measurement system that getWeeklyFitnessGoal later
    // reads to undo the conversion.
    m_dailyTargetSpinner.setFormat(goalType, m_measurementSystem);
    m_dailyTargetSpinner.setTarget(workoutTarget);

    m_currentFocusSpinner.setFocusType(_fitnessGoal.getFocusType());
    updateSummary(_fitnessGoal);
  }

  /**
   * Builds a fresh goal from the spinners. The conversion back follows the goal type and
   * measurement system last given to the daily target spinner through setFormat, not the metric
   * spinner's current choice.
   */
  public WeeklyFitnessGoal getWeeklyFitnessGoal()
  {
    WeeklyFitnessGoal fitnessGoal = new WeeklyFitnessGoal();
    fitnessGoal.setNumberOfWorkouts(m_weeklyWorkoutDaysSpinner.getWorkoutDays());
    fitnessGoal.setFocusType(m_currentFocusSpinner.getFocusType());
    fitnessGoal.setGoalType(m_targetMetricSpinner.getGoalType());
    double workoutTarget = m_dailyTargetSpinner.getTarget();
    if(m_dailyTargetSpinner.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION)
    {
      workoutTarget *= 60.0f;
    }
    else if(m_dailyTargetSpinner.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE &&
      m_dailyTargetSpinner.getMeasurementSystem() == MeasurementSystem.METRIC)
    {
      //Convert from km to mi
      workoutTarget = UnitConversions.kilometersToMiles((float)workoutTarget);
    }
    fitnessGoal.setWorkoutTarget(workoutTarget);
    return fitnessGoal;
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    m_weeklyWorkoutDaysSpinner = (WeeklyWorkoutDaysSpinner)findViewById(R.id.weeklyWorkoutDaysSpinner);
    m_targetMetricSpinner = (TargetMetricSpinner)findViewById(R.id.targetMetricSpinner);
    m_currentFocusSpinner = (CurrentFocusSpinner)findViewById(R.id.currentFocusSpinner);
    m_dailyTargetSpinner = (DailyTargetSpinner)findViewById(R.id.dailyTargetSpinner);
    m_compassImageView = (ImageView)findViewById(R.id.compassImageView);
    m_weeklyTargetTextView = (TextView)findViewById(R.id.weeklyTargetTextView);
    m_workoutDaysTextView = (TextView)findViewById(R.id.workoutDaysTextView);
    // Dim the compass image view
    setCompassImageViewAlpha(0.4f);


    m_targetMetricSpinner.setOnItemSelectedListener(new TargetMetricSpinner.OnItemSelectedListener() {
      // The first selection this listener receives is dropped, so only later choices reset the
      // daily target format; updateFields sets that format itself.
      private boolean ignoredFirstSelection = false;

      @Override
      public void onItemSelected(WeeklyFitnessGoal.GoalType goalType)
      {
        if (ignoredFirstSelection)
        {
          // The format is switched first so the rebuilt goal is converted and summarised with the
          // newly chosen type.
          m_dailyTargetSpinner.setFormat(goalType, m_measurementSystem);
          refreshSummary();
        }
        else
        {
          // Skip the first selection event
          ignoredFirstSelection = true;
        }
      }

    });

    m_weeklyWorkoutDaysSpinner.setOnValueChangedListener(new WeeklyWorkoutDaysSpinner.OnValueChangedListener() {
      @Override
      public void onValueChanged(int _newVal) {
        refreshSummary();
      }
    });

    m_dailyTargetSpinner.setOnValueChangedListener(new DailyTargetSpinner.OnValueChangedListener() {
      @Override
      public void onValueChanged(double _newVal) {
        refreshSummary();
      }
    });
  }

  private void updateSummary(WeeklyFitnessGoal _fitnessGoal)
  {
    updateCompassImage(_fitnessGoal.getGoalType());
    updateWeeklyTargetTextView(_fitnessGoal);
    updateWorkoutDaysTextView(_fitnessGoal.getNumberOfWorkouts());
  }

  /**
   * This method refreshes the view to show the user the content of the layout based upon their
   * choices for the different views.
   */
  private void refreshSummary()
  {
    // Round-trips through getWeeklyFitnessGoal so the summary uses the same conversion a saved
    // goal would get.
    WeeklyFitnessGoal fitnessGoal = getWeeklyFitnessGoal();
    updateSummary(fitnessGoal);
  }

  private void setCompassImageViewAlpha(final float _alpha)
  {
    // A zero-length animation from and to the same alpha with fillAfter keeps its transformation
    // after it ends, so the image stays at that opacity even after setImageResource swaps the
    // drawable.
    AlphaAnimation animation = new AlphaAnimation(_alpha, _alpha);
    animation.setDuration(0);
    animation.setFillAfter(true);
    m_compassImageView.startAnimation(animation);
  }

  private void updateCompassImage(WeeklyFitnessGoal.GoalType _goalType)
  {
    // The distance image is the fallback for DISTANCE and any other goal type.
    int resourceId = R.drawable.compass_metric_distance;
    if(_goalType == WeeklyFitnessGoal.GoalType.CALORIES)
    {
      resourceId = R.drawable.compass_metric_calories;
    }
    else if(_goalType == WeeklyFitnessGoal.GoalType.DURATION)
    {
      resourceId = R.drawable.compass_metric_duration;
    }
    //Update compass image
    m_compassImageView.setImageResource(resourceId);
  }

  private void updateWeeklyTargetTextView(WeeklyFitnessGoal _fitnessGoal)
  {
    // Stays empty, clearing the label, when the goal type matches none of the three cases.
    String weeklyTargetSummary = "";
    WeeklyFitnessGoal.GoalType goalType = _fitnessGoal.getGoalType();

    double weeklyTarget = _fitnessGoal.getWeeklyTarget();
    if(goalType == WeeklyFitnessGoal.GoalType.CALORIES)
    {
      String format = this.getContext().getString(R.string.greater_than_one_calorie_formatted_string);
      weeklyTargetSummary = formatCalories(weeklyTarget);
      weeklyTargetSummary = String.format(format, weeklyTargetSummary);

    }
    else if(goalType == WeeklyFitnessGoal.GoalType.DURATION)
    {
      String format = this.getContext().getString(R.string.number_of_minutes);
      // A weekly value of 9000, for example, becomes 150, shown without decimals.
      weeklyTargetSummary = formatDuration(weeklyTarget /60.0f);
      weeklyTargetSummary= String.format(format, weeklyTargetSummary);

    }
    else if(goalType == WeeklyFitnessGoal.GoalType.DISTANCE)
    {
      //Show metric
      if(m_measurementSystem == MeasurementSystem.METRIC)
      {
        String format = this.getContext().getString(R.string.greater_than_one_kilometer);
        // Converted first, so formatDistance picks its decimal count from the kilometre value.
        weeklyTarget = UnitConversions.milesToKilometers((float) weeklyTarget);
        weeklyTargetSummary = formatDistance(weeklyTarget);
        weeklyTargetSummary = String.format(format, weeklyTargetSummary);

      }
      //Show US
      else
      {
        String format = this.getContext().getString(R.string.greater_than_one_mile);
        weeklyTargetSummary = formatDistance(weeklyTarget);
        weeklyTargetSummary = String.format(format, weeklyTargetSummary);

      }

    }

    // Set the label for the weekly target
    m_weeklyTargetTextView.setText(weeklyTargetSummary);
  }

  /**
   * Grouped digits in the default locale, no fraction: 12345.6 becomes "12,346" with US-style
   * separators.
   */
  private String formatCalories(double _num)
  {
    Locale locale = Locale.getDefault();
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
    numberFormatter.setGroupingUsed(true);
    numberFormatter.setMaximumFractionDigits(0);
    return numberFormatter.format(_num);
  }

  private String formatDuration(double _num)
  {
    Locale locale = Locale.getDefault();
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
    numberFormatter.setGroupingUsed(true);
    numberFormatter.setMaximumFractionDigits(0);
    return numberFormatter.format(_num);
  }

  /**
   * Fewer fraction digits as the value grows: 7.5 stays "7.5", 250.37 becomes "250.4", 1234.6
   * becomes "1,235". At 100000 or more no branch applies and NumberFormat keeps its own default
   * maximum.
   */
  private String formatDistance(double _num)
  {
    Locale locale = Locale.getDefault();
    NumberFormat numberFormatter = NumberFormat.getNumberInstance(locale);
    numberFormatter.setGroupingUsed(true);
    if(_num < 100.0f)
      numberFormatter.setMaximumFractionDigits(2);
    else if (_num < 1000.0f)
      numberFormatter.setMaximumFractionDigits(1);
    else if(_num < 100000.0f)
      numberFormatter.setMaximumFractionDigits(0);
    return numberFormatter.format(_num);
  }

  private void updateWorkoutDaysTextView(int _workoutDays)
  {
    // The plural form is picked from the count by the locale's rules, and the count is then
    // substituted into it.
    String numWorkouts = getResources().getQuantityString(R.plurals.in_number_workout_days_plurals, _workoutDays);
    String formattedNumWorkouts = String.format(numWorkouts, _workoutDays);
    m_workoutDaysTextView.setText(formattedNumWorkouts);
  }

  private MeasurementSystem m_measurementSystem;

  private WeeklyWorkoutDaysSpinner m_weeklyWorkoutDaysSpinner;
  private TargetMetricSpinner m_targetMetricSpinner;
  private CurrentFocusSpinner m_currentFocusSpinner;
  private DailyTargetSpinner m_dailyTargetSpinner;
  private ImageView m_compassImageView;
  private TextView m_weeklyTargetTextView;
  private TextView m_workoutDaysTextView;
}
