package com.pelvidor.app.animations;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Updates an item's visibility based on the interpolated time passed
 * in to the applyTransformation method.
 */
public class BlinkAnimation extends Animation {
    /**
     * Receives the visibility computed for each frame; it is only called when the visibility
     * changes.
     */
    public interface BlinkAnimator {
        public void setVisibility(boolean isVisible);
    }

    private float m_start = 0.0f;
    private float m_end = 1.0f;
    private BlinkAnimator m_animator;
    private int m_previousState;

    public BlinkAnimation(BlinkAnimator animator) {
        m_animator = animator;
        // -1 is a state the floor-mod-2 step never yields for this range, so the first applied
        // frame always reports visibility.
        m_previousState = -1;

        setInterpolator(new LinearInterpolator());
    }

    /**
     * Sets the number of times the view should blink when this
     * animation is applied to a view.
     */
    public void setNumBlinks(int numBlinks) {
        // With 3 blinks the value runs from 0 to 6. Each whole step flips the state, and at
        // exactly 6 the state is 0, which is visible.
        m_end = numBlinks * 2; // Double because blinking is on and off
        m_start = 0;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if (m_animator != null) {
            float value = m_start + (m_end - m_start) * interpolatedTime;

            // An even whole part shows the item and an odd one hides it. For example, 2.7 floors
            // to 2, state 0, visible.
            int state = (int) Math.floor(value) % 2;
            // Visibility is only pushed when the state changes, not on every frame.
            if (state != m_previousState) {
                boolean isVisible = (state == 0);

                m_animator.setVisibility(isVisible);
                m_previousState = state;
            }
        }
    }
}
