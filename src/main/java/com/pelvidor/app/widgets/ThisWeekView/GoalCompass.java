/*
 * A circular goal display. GoalCompassBackground draws a green progress ring, a yellow deficit
 * ring, a blue target marker and a black actual marker, and three text lines show a percentage,
 * free text and a unit name. Progress, deficit and the target marker can each be set at once or
 * animated. An animated change becomes a FloatValueAnimation that calls the same setter with
 * animate false for each value, and a blink animation toggles the blue marker. All animations
 * share one queue where only the head runs. The shared listener removes the finished head, starts
 * the next one, and tells the ViewListener once the queue empties.
 */
package com.pelvidor.app.widgets.ThisWeekView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.R;
import com.pelvidor.app.animations.BlinkAnimation;
import com.pelvidor.app.animations.FloatValueAnimation;
import com.pelvidor.app.utils.FontUtils;

import java.util.LinkedList;
import java.util.Queue;

public class GoalCompass extends FrameLayout
{
    private static final double ANGULAR_VELOCITY = 0.04;
    /**
     * These ids tag queued FloatValueAnimations, so that a new animation can find the last queued
     * one for the same quantity. They only need to differ from each other.
     */
    private static final int DEFICIT_ANIMATION_ID = 1;
    private static final int PROGRESS_ANIMATION_ID = 2;
    private static final int TARGET_ANIMATION_ID = 0;

    public interface ViewListener
    {
        /**
         * Called when all queued animations have completed.
         */
        void onAnimationsCompleted();
    }

    private GoalCompassBackground m_background;
    private TextView m_percentageTextView;
    private TextView m_secondLineTextView;
    private TextView m_thirdLineTextView;
    private ViewListener m_viewListener;
    /**
     * The head is the running animation. It stays in the queue while it runs and is removed only
     * when it ends, which is how scheduleAnimation knows whether something is playing.
     */
    private final Queue<Animation> m_animations;
    /**
     * These three fields hold the last value applied immediately, in percent. They are the
     * starting point of an animation when none with the same id is queued.
     */
    private float m_target;
    private float m_deficit;
    private float m_progress;
    /**
     * Every queued animation shares this one listener, so the end of any animation moves the whole
     * queue forward.
     */
    private final Animation.AnimationListener m_animationListener;

    public GoalCompass(Context context)
    {
        this(context, null);
    }

    public GoalCompass(Context context,
                       AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.goal_compass, this, true);

        m_target = 0;
        m_deficit = 0;
        m_progress = 0;

        m_viewListener = null;
        m_animations = new LinkedList<>();
        m_animationListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // startNextAnimation removes the finished head first, then starts the new head if
                // there is one.
                boolean nextAnimationStarted = startNextAnimation();

                if (!nextAnimationStarted)
                {
                    if (m_viewListener != null)
                    {
                        // This fires only after an animation ends and the queue is then empty.
                        m_viewListener.onAnimationsCompleted();
                    }
                }
            }
        };
    }

    public void setViewListener(ViewListener listener)
    {
        m_viewListener = listener;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_percentageTextView = (TextView) findViewById(R.id.percentageText);
        m_secondLineTextView = (TextView) findViewById(R.id.secondLine);
        m_thirdLineTextView = (TextView) findViewById(R.id.thirdLine);
        m_background = (GoalCompassBackground) findViewById(R.id.goalCompassBackground);

        Context context = getContext();

        // Outside an Activity context the two lines keep the layout's typeface, and the third line
        // never gets the custom font.
        if (context instanceof Activity)
        {
            m_percentageTextView.setTypeface(FontUtils.getDinFontMedium(context));
            m_secondLineTextView.setTypeface(FontUtils.getDinFontMedium(context));
        }

        // default state.
        setProgress(49,
                    false);
        setSecondLineText("0.00 / 0.00");
        // The defaults are distance-complete with metric units, so the third line shows the
        // Kilometers string.
        setMetricState(GoalCompassBackground.MetricState.DISTANCE_COMPLETE, MeasurementSystem.METRIC);
        m_background.setBlueMarkerVisibility(true);
    }

    /**
     * Queued animations are dropped and the view's current animation is cleared. Any values
     * already applied frame by frame stay as they are.
     */
    public void resetAnimations()
    {
        m_animations.clear();
        clearAnimation();
    }

    public void setProgress(final float percentage,
                            boolean animate)
    {
        if (!animate)
        {
            // Math.floor rounds down, so 49.9 shows "49%" and -0.5 shows "-1%".
            String text = Integer.toString((int) Math.floor(percentage)) + "%";
            m_percentageTextView.setText(text);

            // The ring is hidden at 0 or below.
            boolean hasProgress = percentage > 0;

            m_background.setGreenRingVisibility(hasProgress);
            // Percent becomes degrees: 25 gives 90 and 100 gives 360. Values above 100 pass
            // through unclamped, so 150 gives 540.
            m_background.setGreenRingSweepAngle((percentage / 100.0f) * 360);
            m_background.invalidate();

            // The value is recorded so that a later animated call with nothing queued starts from
            // here.
            m_progress = percentage;
        }
        else
        {
            float startValue = m_progress;

            // find an existing animation and build upon that.
            FloatValueAnimation previousAnimation = getMostRecentlyQueuedFloatValueAnimation(PROGRESS_ANIMATION_ID);

            if (previousAnimation != null)
            {
                // If a progress animation to 60 is already queued, a new call to 80 animates from
                // 60 to 80 after it, not from m_progress.
                startValue = previousAnimation.getRangeEnd();
            }

            FloatValueAnimation animation = new FloatValueAnimation(new FloatValueAnimation.FloatValueSetter()
            {
                @Override
                public void setFloatValue(float percentage)
                {
                    // Each animated value goes through the immediate branch, which updates the
                    // text, the ring and m_progress together.
                    setProgress(percentage,
                                false);
                }
            });

            animation.setId(PROGRESS_ANIMATION_ID);
            // A change from 20 to 80 gives 60 × 25 = 1500 ms.
            long duration = getDurationForPercentChange(startValue, percentage);
            animation.setDuration(duration);

            animation.setRange(startValue, percentage);
            animation.setAnimationListener(m_animationListener);

            // The animation starts at once only if the queue was empty. Otherwise it waits behind
            // every queued animation, including those for other quantities.
            scheduleAnimation(animation);
        }
    }

    public void setDeficit(final float percentage,
                           boolean animate)
    {
        if (!animate)
        {
            // The yellow ring is hidden at 0 or below. The same degree mapping applies, so 50
            // gives 180.
            boolean yellowRingVisible = percentage > 0;

            m_background.setYellowRingVisibility(yellowRingVisible);
            m_background.setYellowRingSweepAngle((percentage / 100.0f) * 360);
            m_background.invalidate();

            // The stored deficit is the start of the next animated change when no deficit
            // animation is queued.
            m_deficit = percentage;
        }
        else
        {
            float startValue = m_deficit;

            // find an existing animation and build upon that.
            FloatValueAnimation previousAnimation = getMostRecentlyQueuedFloatValueAnimation(DEFICIT_ANIMATION_ID);

            if (previousAnimation != null)
            {
                startValue = previousAnimation.getRangeEnd();
            }

            FloatValueAnimation animation = new FloatValueAnimation(new FloatValueAnimation.FloatValueSetter()
            {
                @Override
                public void setFloatValue(float percentage)
                {
                    setDeficit(percentage,
                               false);
                }
            });

            animation.setId(DEFICIT_ANIMATION_ID);
            long duration = getDurationForPercentChange(startValue, percentage);
            animation.setDuration(duration);

            animation.setRange(startValue, percentage);
            animation.setAnimationListener(m_animationListener);

            scheduleAnimation(animation);
        }
    }

    public void setTargetMarker(float percentage,
                                boolean animate)
    {
        if (!animate)
        {
            // Percent becomes the marker angle, so 25 gives 90 degrees. Visibility is not changed
            // here.
            m_background.setBlueMarkerAngle((percentage / 100.0f) * 360);
            m_background.invalidate();

            m_target = percentage;
        }
        else
        {
            float startValue = m_target;

            // find an existing animation and build upon that.
            FloatValueAnimation previousAnimation = getMostRecentlyQueuedFloatValueAnimation(TARGET_ANIMATION_ID);

            if (previousAnimation != null)
            {
                startValue = previousAnimation.getRangeEnd();
            }

            FloatValueAnimation animation = new FloatValueAnimation(new FloatValueAnimation.FloatValueSetter()
            {
                @Override
                public void setFloatValue(float percentage)
                {
                    setTargetMarker(percentage,
                                    false);
                }
            });

            animation.setId(TARGET_ANIMATION_ID);
            long duration = getDurationForPercentChange(startValue, percentage);
            animation.setDuration(duration);

            animation.setRange(startValue, percentage);
            animation.setAnimationListener(m_animationListener);

            scheduleAnimation(animation);
        }
    }

    /**
     * Set whether the blue target marker is visible or not.
     *
     * @param isVisible Whether the blue target marker is visible or not.
     */
    public void setTargetMarkerVisibility(boolean isVisible)
    {
        m_background.setBlueMarkerVisibility(isVisible);
        m_background.invalidate();
    }

    private long getDurationForPercentChange(float initialPercentage,
                                             float finalPercentage)
    {
        // abs makes the direction irrelevant. A change of 0 yields a 0 ms animation, and 0 to 250
        // is treated like 0 to 100, giving 2500 ms.
        double percentChange = Math.abs(initialPercentage - finalPercentage);

        if (percentChange > 100)
        {
            percentChange = 100;
        }

        // 25 ms per percent of change, capped at a full circle.
        double duration = 25.0 * percentChange;

        return (long) duration;
    }

    public void blinkTargetMarker()
    {
        // The blink goes through the same queue, so it waits for pending value animations and
        // delays any queued after it.
        BlinkAnimation animation = new BlinkAnimation(new BlinkAnimation.BlinkAnimator()
        {
            @Override
            public void setVisibility(boolean isVisible)
            {
                m_background.setBlueMarkerVisibility(isVisible);
                m_background.invalidate();
            }
        });
        animation.setNumBlinks(3);
        animation.setDuration(3000);
        animation.setAnimationListener(m_animationListener);
        scheduleAnimation(animation);
    }

    public void setActualMarker(float percentage)
    {
        // Unlike the target marker, this is applied immediately and is never queued, so it can
        // move while queued animations are still playing.
        m_background.setBlackMarkerAngle((percentage / 100.0f) * 360);
        m_background.invalidate();
    }

    /**
     * Set whether the 'actual' marker is visible or not.
     *
     * @param isVisible Whether the 'actual' marker is visible or not.
     */
    public void setActualMarkerVisibility(boolean isVisible)
    {
        m_background.setBlackMarkerVisibility(isVisible);
        m_background.invalidate();
    }

    /**
     * Sets the text on the second line of the goal compass.
     *
     * @param text The new text on the second line of the goal compass.
     */
    public void setSecondLineText(String text)
    {
        m_secondLineTextView.setText(text);
    }

    public void setMetricState(GoalCompassBackground.MetricState metricState,
                               com.pelvidor.api.MeasurementSystem measurementSystem)
    {
        // The background receives the metric state for its drawing. The text here is only the unit
        // name on the third line.
        m_background.setMetricState(metricState);

        // The line stays empty if metricState is none of the six values checked below, for example
        // null.
        String text = "";

        if (metricState == GoalCompassBackground.MetricState.CALORIES
            || metricState == GoalCompassBackground.MetricState.CALORIES_COMPLETE)
        {
            text = getContext().getString(R.string.Calories);
        }
        else if (metricState == GoalCompassBackground.MetricState.DURATION
                 || metricState == GoalCompassBackground.MetricState.DURATION_COMPLETE)
        {
            text = getContext().getString(R.string.Minutes);
        }
        else if (metricState == GoalCompassBackground.MetricState.DISTANCE
                 || metricState == GoalCompassBackground.MetricState.DISTANCE_COMPLETE)
        {
            // Any measurement system other than METRIC, including null, shows the Miles string.
            if (measurementSystem == com.pelvidor.api.MeasurementSystem.METRIC)
            {
                text = getContext().getString(R.string.Kilometers);
            }
            else
            {
                text = getContext().getString(R.string.Miles);
            }
        }

        m_thirdLineTextView.setText(text);
    }

    /**
     * Adds an animation to a queue, and starts it if it's at the head of the queue.
     *
     * @param animation The animation to start.
     */
    private void scheduleAnimation(Animation animation)
    {
        m_animations.add(animation);

        // A size of 1 means the queue was empty before this add, so nothing is playing. Otherwise
        // the shared listener starts this animation when its turn comes.
        if (m_animations.size() == 1)
        {
            startAnimation(animation);
        }
    }

    /**
     * Starts the next animation in the queue.
     *
     * @return <code>true</code> if there is an animation to start.
     */
    private boolean startNextAnimation()
    {
        boolean animationStarted = false;

        if (!m_animations.isEmpty())
        {
            // The head is the animation that just finished, so removing it exposes the next one.
            m_animations.poll();
        }

        // The new head stays in the queue while it runs, so later scheduleAnimation calls see a
        // size above 1 and do not start a second animation.
        if (!m_animations.isEmpty())
        {
            // just peek at the next one...
            startAnimation(m_animations.peek());

            animationStarted = true;
        }

        return animationStarted;
    }

    private FloatValueAnimation getMostRecentlyQueuedFloatValueAnimation(int id)
    {
        FloatValueAnimation result = null;

        // The whole queue is scanned and the last match is kept, so the most recently added
        // animation with this id wins, even if it is the one running now.
        for (Animation animation : m_animations)
        {
            if (animation instanceof FloatValueAnimation)
            {
                FloatValueAnimation fvAnimation = (FloatValueAnimation) animation;

                if (fvAnimation.getId() == id)
                {
                    result = fvAnimation;
                }
            }
        }

        // This is null when no animation with this id is queued, and the caller then starts from
        // the stored field.
        return result;
    }
}
