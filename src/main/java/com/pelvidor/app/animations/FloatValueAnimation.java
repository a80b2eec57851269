package com.pelvidor.app.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the value of a float variable.
 * You can set the start and end values for the animation.
 *
 */
public class FloatValueAnimation extends Animation {
    /**
     * Classes can implement this in order to update the float's value.
     */
    public interface FloatValueSetter {
        public void setFloatValue(float value);
    }

    /**
     * Stays -1 until setId is called. The animation itself never reads it.
     */
    private int m_id = -1;
    private float m_start = 0.0f;
    private float m_end = 1.0f;
    private FloatValueSetter m_setter;

    /**
     * Creates the FloatValueAnimation.
     * @param setter Used to update the float's value.
     */
    public FloatValueAnimation(FloatValueSetter setter) {
        m_setter = setter;
    }

    public int getId() {
        return m_id;
    }

    public void setId(int id) {
        m_id = id;
    }

    /**
     * Gets the start of the range.
     */
    public float getRangeStart() {
        return m_start;
    }

    /**
     * Gets the end of the range.
     */
    public float getRangeEnd() {
        return m_end;
    }

    /**
     * Sets the range that the float value can take while being animated.
     * Calling setRange(10.0f, 20.0f) will cause this animation
     * to change the float's value from 10 to 20.
     */
    public void setRange(float start, float end) {
        // The start may be greater than the end, in which case the value animates downward.
        m_end = end;
        m_start = start;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // This is a linear map of the interpolated time. With range 10 to 20 and time 0.25 the
        // value is 12.5. An interpolator that overshoots past 0 or 1 yields values outside the
        // range.
        float value = m_start + (m_end - m_start) * interpolatedTime;

        // With a null setter the animation runs but updates nothing.
        if (m_setter != null) {
            m_setter.setFloatValue(value);
        }
    }
}
