package com.pelvidor.app.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flips the view it runs on about its vertical axis, from one child view to another. The first
 * half turns the view edge-on, then the two children swap visibility and the second half turns it
 * back. Forward shows toView in the end, reversed shows fromView.
 */
public class FlipHorizontalAnimation extends Animation {
    private static final long DURATION = 600;

    private View m_fromView;
    private View m_toView;
    private boolean m_reversed = false;
    private boolean m_swapped = false;
    private Camera m_camera;
    private float m_centerX;
    private float m_centerY;

    public FlipHorizontalAnimation(View fromView, View toView) {
        m_fromView = fromView;
        m_toView = toView;

        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Plays the flip the other way: from toView back to fromView.
     */
    public void reverse() {
        m_reversed = true;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        m_camera = new Camera();
        m_centerX = width / 2.0f;
        m_centerY = height / 2.0f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // 0 to 90 degrees in the first half, then -90 to 0 degrees with the other child shown.
        float degrees = 180.0f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.0f;

            if (!m_swapped) {
                m_fromView.setVisibility(m_reversed ? View.VISIBLE : View.GONE);
                m_toView.setVisibility(m_reversed ? View.GONE : View.VISIBLE);
                m_swapped = true;
            }
        }

        if (m_reversed) {
            degrees = -degrees;
        }

        Matrix matrix = t.getMatrix();
        m_camera.save();
        m_camera.rotateY(degrees);
        m_camera.getMatrix(matrix);
        m_camera.restore();

        // Rotate about the view's centre rather than its left edge.
        matrix.preTranslate(-m_centerX, -m_centerY);
        matrix.postTranslate(m_centerX, m_centerY);
    }
}
