/*
 * Draws a row of seven weekday dots, each made of three stacked images (past, future, completed)
 * and a label, with exactly one image shown per day. onFinishInflate caches the 28 child views and
 * starts every day as PAST. Callers then update the dots in order: updateForCurrentDayOfWeek marks
 * today and later days as FUTURE, and updateForPerformedWorkouts or
 * updateForProgressMadeTodayTowardsGoal mark days COMPLETED. Each setState call overwrites the
 * previous one for that day, so COMPLETED marks must come after updateForCurrentDayOfWeek. A tap
 * anywhere on the widget is reported to the ViewListener.
 */
package com.pelvidor.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessProgress;
import com.pelvidor.app.R;

import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class DailyDotsView extends FrameLayout {

    /**
     * Label colours for each State, applied in the private setState.
     */
    private final int PAST_TEXT_COLOR = 0xFF275472;
    private final int FUTURE_TEXT_COLOR = 0xFF05283A;
    private final int COMPLETED_TEXT_COLOR = 0xFFFFFFFF;

    public interface ViewListener {

        void onDailyDotsClicked();
    }

    /**
     * Widget-local weekdays, independent of WeeklyAchievementsView.Day. Joda day numbers are
     * mapped onto these by convertJodaDayOfWeekToDailyDotsDay.
     */
    public enum Day {

        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY
    }

    /**
     * Picks which of a day's three images is visible and the label colour.
     */
    public enum State {

        PAST,
        FUTURE,
        COMPLETED
    }

    private ViewListener m_viewListener = null;

    private ImageView m_mondayPast;
    private ImageView m_mondayFuture;
    private ImageView m_mondayCompleted;
    private TextView m_mondayText;

    private ImageView m_tuesdayPast;
    private ImageView m_tuesdayFuture;
    private ImageView m_tuesdayCompleted;
    private TextView m_tuesdayText;

    private ImageView m_wednesdayPast;
    private ImageView m_wednesdayFuture;
    private ImageView m_wednesdayCompleted;
    private TextView m_wednesdayText;

    private ImageView m_thursdayPast;
    private ImageView m_thursdayFuture;
    private ImageView m_thursdayCompleted;
    private TextView m_thursdayText;

    private ImageView m_fridayPast;
    private ImageView m_fridayFuture;
    private ImageView m_fridayCompleted;
    private TextView m_fridayText;

    private ImageView m_saturdayPast;
    private ImageView m_saturdayFuture;
    private ImageView m_saturdayCompleted;
    private TextView m_saturdayText;

    private ImageView m_sundayPast;
    private ImageView m_sundayFuture;
    private ImageView m_sundayCompleted;
    private TextView m_sundayText;

    public DailyDotsView(Context context) {
        this(context, null);
    }

    /**
     * With attachToRoot set to true, inflate returns this view itself, so the click listener
     * covers the whole widget.
     */
    public DailyDotsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                                             (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.daily_dots, this, true);

        view.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDailyDotsClicked();
                        }
                    }
                }
        );
    }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    /**
     * Selects that day's four cached views and passes them on. A null day matches no branch and
     * changes nothing. The cached fields must already have been set by onFinishInflate.
     */
    public void setState(Day day, State state) {
        if (day == Day.MONDAY) {
            setState(m_mondayPast, m_mondayFuture, m_mondayCompleted,
                     m_mondayText, state);
        }

        else if (day == Day.TUESDAY) {
            setState(m_tuesdayPast, m_tuesdayFuture, m_tuesdayCompleted,
                     m_tuesdayText, state);
        }

        else if (day == Day.WEDNESDAY) {
            setState(m_wednesdayPast, m_wednesdayFuture, m_wednesdayCompleted,
                     m_wednesdayText, state);
        }

        else if (day == Day.THURSDAY) {
            setState(m_thursdayPast, m_thursdayFuture, m_thursdayCompleted,
                     m_thursdayText, state);
        }

        else if (day == Day.FRIDAY) {
            setState(m_fridayPast, m_fridayFuture, m_fridayCompleted,
                     m_fridayText, state);
        }

        else if (day == Day.SATURDAY) {
            setState(m_saturdayPast, m_saturdayFuture, m_saturdayCompleted,
                     m_saturdayText, state);
        }

        else if (day == Day.SUNDAY) {
            setState(m_sundayPast, m_sundayFuture, m_sundayCompleted,
                     m_sundayText, state);
        }
    }

    /**
     * state starts at PAST and switches to FUTURE at today, then stays FUTURE for the rest of the
     * week, so today counts as FUTURE. For example, on Wednesday Monday and Tuesday become PAST
     * and Wednesday through Sunday become FUTURE.
     */
    public void updateForCurrentDayOfWeek() {
        int jodaDayOfWeek = LocalDate.now().getDayOfWeek();
        Day day = convertJodaDayOfWeekToDailyDotsDay(jodaDayOfWeek);

        State state = State.PAST;

        if (day == Day.MONDAY) {
            state = State.FUTURE;
        }
        setState(Day.MONDAY, state);

        if (day == Day.TUESDAY) {
            state = State.FUTURE;
        }
        setState(Day.TUESDAY, state);

        if (day == Day.WEDNESDAY) {
            state = State.FUTURE;
        }
        setState(Day.WEDNESDAY, state);

        if (day == Day.THURSDAY) {
            state = State.FUTURE;
        }
        setState(Day.THURSDAY, state);

        if (day == Day.FRIDAY) {
            state = State.FUTURE;
        }
        setState(Day.FRIDAY, state);

        if (day == Day.SATURDAY) {
            state = State.FUTURE;
        }
        setState(Day.SATURDAY, state);

        if (day == Day.SUNDAY) {
            state = State.FUTURE;
        }
        setState(Day.SUNDAY, state);
    }

    /**
     * Marks only today, and only when the progress value matching the goal type is above zero. For
     * example, a DURATION goal with zero duration progress leaves today unchanged even when energy
     * progress is positive. Null progress does nothing. goal must not be null when progress is
     * present.
     */
    public void updateForProgressMadeTodayTowardsGoal(WeeklyFitnessGoal goal,
                                                      WeeklyFitnessProgress progress) {
        int jodaDayOfWeek = LocalDate.now().getDayOfWeek();
        Day day = convertJodaDayOfWeekToDailyDotsDay(jodaDayOfWeek);

        if (progress != null) {
            if ((goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES && progress
                    .getEnergyInProgress() > 0)
                    || (goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION
                    && progress
                    .getDurationInProgress() > 0) ||
                    (goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE && progress
                            .getDistanceInProgress() > 0)) {
                setState(day, State.COMPLETED);
            }
        }
    }

    /**
     * Only the weekday of each date is used, so workouts from any week light the same weekday.
     * Several workouts on one day just repeat the same mark, and days without workouts keep their
     * current state.
     */
    public void updateForPerformedWorkouts(List<PerformedWorkout> performedWorkouts) {
        for (int i = 0; i < performedWorkouts.size(); ++i) {
            PerformedWorkout workout = performedWorkouts.get(i);
            LocalDate workoutDate = workout.getLocalDate();
            int dayOfWeek = workoutDate.getDayOfWeek();
            Day day = convertJodaDayOfWeekToDailyDotsDay(dayOfWeek);

            setState(day, State.COMPLETED);
        }
    }

    /**
     * After the views are found, every day starts as PAST until one of the update methods runs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        m_mondayPast = (ImageView) findViewById(R.id.mondayPast);
        m_mondayFuture = (ImageView) findViewById(R.id.mondayFuture);
        m_mondayCompleted = (ImageView) findViewById(R.id.mondayCompleted);
        m_mondayText = (TextView) findViewById(R.id.mondayText);

        m_tuesdayPast = (ImageView) findViewById(R.id.tuesdayPast);
        m_tuesdayFuture = (ImageView) findViewById(R.id.tuesdayFuture);
        m_tuesdayCompleted = (ImageView) findViewById(R.id.tuesdayCompleted);
        m_tuesdayText = (TextView) findViewById(R.id.tuesdayText);

        m_wednesdayPast = (ImageView) findViewById(R.id.wednesdayPast);
        m_wednesdayFuture = (ImageView) findViewById(R.id.wednesdayFuture);
        m_wednesdayCompleted = (ImageView) findViewById(R.id.wednesdayCompleted);
        m_wednesdayText = (TextView) findViewById(R.id.wednesdayText);

        m_thursdayPast = (ImageView) findViewById(R.id.thursdayPast);
        m_thursdayFuture = (ImageView) findViewById(R.id.thursdayFuture);
        m_thursdayCompleted = (ImageView) findViewById(R.id.thursdayCompleted);
        m_thursdayText = (TextView) findViewById(R.id.thursdayText);

        m_fridayPast = (ImageView) findViewById(R.id.fridayPast);
        m_fridayFuture = (ImageView) findViewById(R.id.fridayFuture);
        m_fridayCompleted = (ImageView) findViewById(R.id.fridayCompleted);
        m_fridayText = (TextView) findViewById(R.id.fridayText);

        m_saturdayPast = (ImageView) findViewById(R.id.saturdayPast);
        m_saturdayFuture = (ImageView) findViewById(R.id.saturdayFuture);
        m_saturdayCompleted = (ImageView) findViewById(R.id.saturdayCompleted);
        m_saturdayText = (TextView) findViewById(R.id.saturdayText);

        m_sundayPast = (ImageView) findViewById(R.id.sundayPast);
        m_sundayFuture = (ImageView) findViewById(R.id.sundayFuture);
        m_sundayCompleted = (ImageView) findViewById(R.id.sundayCompleted);
        m_sundayText = (TextView) findViewById(R.id.sundayText);

        setState(Day.MONDAY, State.PAST);
        setState(Day.TUESDAY, State.PAST);
        setState(Day.WEDNESDAY, State.PAST);
        setState(Day.THURSDAY, State.PAST);
        setState(Day.FRIDAY, State.PAST);
        setState(Day.SATURDAY, State.PAST);
        setState(Day.SUNDAY, State.PAST);
    }

    /**
     * INVISIBLE keeps each hidden image's layout space, so the dot stays in place while its image
     * changes. A state that matches no branch leaves the views unchanged.
     */
    private void setState(ImageView pastImage,
                          ImageView futureImage,
                          ImageView completedImage,
                          TextView text,
                          State state) {
        if (state == State.PAST) {
            pastImage.setVisibility(VISIBLE);
            futureImage.setVisibility(INVISIBLE);
            completedImage.setVisibility(INVISIBLE);
            text.setTextColor(PAST_TEXT_COLOR);
        }

        else if (state == State.FUTURE) {
            pastImage.setVisibility(INVISIBLE);
            futureImage.setVisibility(VISIBLE);
            completedImage.setVisibility(INVISIBLE);
            text.setTextColor(FUTURE_TEXT_COLOR);
        }

        else if (state == State.COMPLETED) {
            pastImage.setVisibility(INVISIBLE);
            futureImage.setVisibility(INVISIBLE);
            completedImage.setVisibility(VISIBLE);
            text.setTextColor(COMPLETED_TEXT_COLOR);
        }
    }

    /**
     * Joda numbers weekdays 1 for Monday through 7 for Sunday. Any other value falls back to
     * MONDAY.
     */
    private Day convertJodaDayOfWeekToDailyDotsDay(int jodaDayOfWeek) {
        Day day = Day.MONDAY;

        if (jodaDayOfWeek == DateTimeConstants.MONDAY) {
            day = Day.MONDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.TUESDAY) {
            day = Day.TUESDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.WEDNESDAY) {
            day = Day.WEDNESDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.THURSDAY) {
            day = Day.THURSDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.FRIDAY) {
            day = Day.FRIDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.SATURDAY) {
            day = Day.SATURDAY;
        }
        else if (jodaDayOfWeek == DateTimeConstants.SUNDAY) {
            day = Day.SUNDAY;
        }

        return day;
    }
}
