/*
 * Drives a weekly goal summary screen built as a LinearLayout. setViewState swaps the header,
 * message, background and change-goal button among success, minor failure and major failure.
 * setMetricState picks the compass drawable and the unit label; the distance unit comes from the
 * stored measurement system, so setMeasurementSystem must be called before it. setPercent animates
 * the percentage text from whatever it currently shows up to the new value. onFinishInflate binds
 * the children, applies fonts and sets the defaults FAIL_MINOR and CALORIES.
 */
package com.pelvidor.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.R;
import com.pelvidor.app.animations.FloatValueAnimation;
import com.pelvidor.app.utils.FontUtils;
import com.pelvidor.app.widgets.DailyDotsView;

public class GoalSummaryView extends LinearLayout {

    public interface ViewListener {
        void onChangeGoalRequested();
    }

    /**
     * Only FAIL_MAJOR shows the change-goal button; FAIL_MINOR and SUCCESS differ in texts and
     * background.
     */
    public static enum ViewState {
        SUCCESS,
        FAIL_MINOR,
        FAIL_MAJOR,
    }

    /**
     * Each _COMPLETE value keeps the unit label of its base metric and only swaps in a different
     * compass drawable.
     */
    public static enum MetricState {
        CALORIES,
        DURATION,
        DISTANCE,
        CALORIES_COMPLETE,
        DURATION_COMPLETE,
        DISTANCE_COMPLETE,
    }

    // Member variables
    private ViewState m_viewState = null;

    private ViewListener m_viewListener = null;

    /**
     * Read only inside setMetricState, so changing it later does not relabel the distance unit
     * until setMetricState runs again.
     */
    private MeasurementSystem m_measurementSystem = MeasurementSystem.US;

    private TextView m_bestDayText;
    private TextView m_topActivityText;
    private ImageView m_compassMetricBackground;
    private TextView m_header;
    private TextView m_message;
    private TextView m_percentText;
    private TextView m_fractionText;
    private TextView m_metricText;
    private TextView m_pointsText;
    private TextView m_pointsLabel;
    private TextView m_pointsDescription;
    private View m_pointsContainer;
    private DailyDotsView m_dailyDotsView;
    private View m_activityListContainer;
    private View m_changeGoalButtonContainer;
    private Button m_changeGoalButton;

    /**
     * The cast relies on the layout's root being this class; inflation runs onFinishInflate, so
     * the returned view already has its defaults.
     */
    public static GoalSummaryView getInstance(Context context) {
        GoalSummaryView v = (GoalSummaryView) View.inflate(context, R.layout.activity_goal_summary, null);
        return v;
    }

    public GoalSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasurementSystem(MeasurementSystem measurementSystem) {
        m_measurementSystem = measurementSystem;
    }

    public void setViewListener(ViewListener viewListener) {
        m_viewListener = viewListener;
    }

    public ViewState getViewState() {
        return m_viewState;
    }

    /**
     * Any value other than FAIL_MAJOR or FAIL_MINOR, null included, takes the success branch, and
     * the state is then stored as given.
     */
    public void setViewState(ViewState viewState) {
        if (m_viewState != viewState) {
            if (viewState == ViewState.FAIL_MAJOR) {
                m_changeGoalButtonContainer.setVisibility(View.VISIBLE);
                m_header.setText(R.string.Try_again);
                m_message.setText(R.string.or_consider_changing_your_weekly_goal);
                GoalSummaryView.this.setBackgroundResource(R.drawable.bg_goal_summary_fail);
            }
            else if (viewState == ViewState.FAIL_MINOR) {
                m_changeGoalButtonContainer.setVisibility(View.GONE);
                m_header.setText(R.string.good_try);
                m_message.setText(R.string.You_almost_reached_your_weekly_goal);
                GoalSummaryView.this.setBackgroundResource(R.drawable.bg_goal_summary_fail);
            }
            else {
                // Success
                m_changeGoalButtonContainer.setVisibility(View.GONE);
                m_header.setText(R.string.victory_with_exclamation);
                m_message.setText(R.string.you_have_achieved_your_weekly_goal);
                GoalSummaryView.this.setBackgroundResource(R.drawable.bg_goal_summary_success);
            }
            m_viewState = viewState;
        }
    }

    public void setTopActivityText(String topActivityText) {
        m_topActivityText.setText(topActivityText);
    }

    public void setBestDayText(String bestDayText) {
        m_bestDayText.setText(bestDayText);
    }

    public void setPercent(int percent) {
        // The start value is parsed from the text currently on screen after stripping "%". Empty
        // text counts as 0. If an earlier animation was mid-way, its rounded intermediate value
        // becomes the new start. Parsing expects the text to hold only digits and "%".
        String currentText = m_percentText.getText().toString().replace("%", "");
        if (currentText.isEmpty()) currentText = "0";
        int currentValue = Integer.parseInt(currentText);
        // When the target equals the shown value, no animation is started and the text is left
        // untouched.
        if (percent != currentValue) {
            FloatValueAnimation floatValueAnimation = new FloatValueAnimation(new FloatValueAnimation.FloatValueSetter() {
                @Override
                public void setFloatValue(float val) {
                    int roundedVal = Math.round(val);
                    m_percentText.setText(Integer.toString(roundedVal) + "%");
                }
            });
            // Runs linearly from the shown value to the target. For example, going from 40 to 75
            // takes 75 * 25 = 1875 ms, because the duration depends on the target and not on the
            // distance covered.
            floatValueAnimation.setRange(currentValue, percent);
            floatValueAnimation.setInterpolator(new LinearInterpolator());
            long durationInMilliseconds = getDurationForPercent(percent);
            floatValueAnimation.setDuration(durationInMilliseconds);
            // Cancels any running animation first so that two setters do not write the text at the
            // same time.
            clearAnimation();
            startAnimation(floatValueAnimation);
        }
    }

    /**
     * Allows 25 ms per percent, which is 1 / 0.04. Targets above 100 are clamped, so 60 gives 1500
     * ms while 100 and 150 both give 2500 ms.
     */
    private long getDurationForPercent(int percent)
    {
        /*
         * desired values:
         *   duration if percent is 100 or greater = 2500 milliseconds
         *   percent per millisecond = 100 / 2500ms = 0.04
         */
        double percentPerMillisecond = 0.04;
        double cappedPercent = (percent > 100) ? 100 : percent;
        double durationInMilliseconds = (1/percentPerMillisecond) * cappedPercent;
        return (long)durationInMilliseconds;
    }

    public void setFractionText(String fractionText) {
        m_fractionText.setText(fractionText);
    }

    public void setPoints(int points) {
        // The plural form follows the count, so 1 and 5 can pick different label strings; the
        // number itself is set separately as plain digits.
        final String pointsLabel = getResources().getQuantityString(R.plurals.points_plurals, points);
        m_pointsLabel.setText(pointsLabel);
        m_pointsText.setText(Integer.toString(points));
    }

    public void setPointsDescription(String description) {
        m_pointsDescription.setText(description);
    }

    /**
     * GONE removes the container from layout, so the views below move up when points are hidden.
     */
    public void setPointsVisibility(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        m_pointsContainer.setVisibility(visibility);
    }

    public void setActivityListVisibility(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        m_activityListContainer.setVisibility(visibility);
    }

    public DailyDotsView getDailyDotsView() {
        return m_dailyDotsView;
    }

    /**
     * resId starts at 0, and a null metric matches no branch, so the image is set from 0 and the
     * unit text keeps its previous value. Distance units are Miles for US and Kilometers for any
     * other system.
     */
    public void setMetricState(MetricState metric) {
        int resId = 0;
        if (metric == MetricState.CALORIES) {
            resId = R.drawable.compass_metric_calories;
            m_metricText.setText(R.string.Calories);
        } else if (metric == MetricState.DURATION) {
            resId = R.drawable.compass_metric_duration;
            m_metricText.setText(R.string.Minutes);
        } else if (metric == MetricState.DISTANCE) {
            resId = R.drawable.compass_metric_distance;
            final int distanceUnitResId
                    = (m_measurementSystem == MeasurementSystem.US) ? R.string.Miles : R.string.Kilometers;
            m_metricText.setText(distanceUnitResId);
        } else if (metric == MetricState.CALORIES_COMPLETE) {
            resId = R.drawable.compass_metric_calories_complete;
            m_metricText.setText(R.string.Calories);
        } else if (metric == MetricState.DURATION_COMPLETE) {
            resId = R.drawable.compass_metric_duration_complete;
            m_metricText.setText(R.string.Minutes);
        } else if (metric == MetricState.DISTANCE_COMPLETE) {
            resId = R.drawable.compass_metric_distance_complete;
            final int distanceUnitResId
                    = (m_measurementSystem == MeasurementSystem.US) ? R.string.Miles : R.string.Kilometers;
            m_metricText.setText(distanceUnitResId);
        }
        m_compassMetricBackground.setImageResource(resId);
    }


    /**
     * Binds every child reference before anything uses them. The defaults take effect because
     * m_viewState starts null, so FAIL_MINOR counts as a change.
     */
    @Override
    protected void onFinishInflate() {

        // Important: Call superclass
        super.onFinishInflate();

        // Find member view references
        m_bestDayText = (TextView) findViewById(R.id.bestDayText);
        m_topActivityText = (TextView) findViewById(R.id.topActivityText);
        m_compassMetricBackground = (ImageView) findViewById(R.id.compassMetricBackground);
        m_header = (TextView) findViewById(R.id.header);
        m_message = (TextView) findViewById(R.id.message);
        m_percentText = (TextView) findViewById(R.id.percentageText);
        m_fractionText = (TextView) findViewById(R.id.fractionText);
        m_metricText = (TextView) findViewById(R.id.metricText);
        m_pointsText = (TextView) findViewById(R.id.pointsText);
        m_pointsLabel = (TextView) findViewById(R.id.pointsLabel);
        m_pointsDescription = (TextView) findViewById(R.id.pointsDescription);
        m_pointsContainer = findViewById(R.id.pointsContainer);
        m_dailyDotsView = (DailyDotsView) findViewById(R.id.dailyDotsView);
        m_activityListContainer = findViewById(R.id.activityListContainer);
        m_changeGoalButtonContainer = findViewById(R.id.changeGoalButtonContainer);
        m_changeGoalButton = (Button) findViewById(R.id.changeGoalButton);
        // The button is only visible in FAIL_MAJOR. Its clicks are forwarded only once a listener
        // is set.
        m_changeGoalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_viewListener != null) {
                    m_viewListener.onChangeGoalRequested();
                }
            }
        });

        updateTypefaces();

        // Set initial states
        setViewState(ViewState.FAIL_MINOR);
        setMetricState(MetricState.CALORIES);
    }

    /**
     * The DIN regular typeface is applied to the three numeric fields only when the context is an
     * Activity; otherwise they keep the typeface from the layout.
     */
    private void updateTypefaces() {
        final Context context = getContext();
        if (context instanceof Activity) {
            m_percentText.setTypeface(FontUtils.getDinFontRegular(context));
            m_fractionText.setTypeface(FontUtils.getDinFontRegular(context));
            m_pointsText.setTypeface(FontUtils.getDinFontRegular(context));
        }
    }
}
