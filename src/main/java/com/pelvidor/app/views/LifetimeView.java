/*
 * Shows lifetime totals as a points value plus four metric rows, each made of a badge image and a
 * custom ProgressBar. Every public setter takes a Metric and routes the call to the matching row's
 * view, so callers address rows by enum and never by view. The references used by these setters
 * are resolved in onFinishInflate, which getInstance triggers by inflating the layout. That method
 * also gives the points value a medium DIN font when the context is an Activity.
 */
package com.pelvidor.app.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.FontUtils;
import com.pelvidor.app.widgets.ProgressBar;

public class LifetimeView extends LinearLayout {

    /**
     * Each constant maps to one badge image and one progress bar; the setters below dispatch on
     * it.
     */
    public static enum Metric {
        DURATION,
        DISTANCE,
        CALORIES,
        WORKOUTS,
    }

    // Member variables
    private TextView m_pointsValue;
    private ImageView m_durationBadgeImage;
    private ImageView m_distanceBadgeImage;
    private ImageView m_caloriesBadgeImage;
    private ImageView m_workoutsBadgeImage;
    private ProgressBar m_durationProgressBar;
    private ProgressBar m_distanceProgressBar;
    private ProgressBar m_caloriesProgressBar;
    private ProgressBar m_workoutsProgressBar;

    /**
     * The cast assumes the layout's root element is this class; the returned view has no parent
     * yet.
     */
    public static LifetimeView getInstance(Context context) {
        LifetimeView v = (LifetimeView) View.inflate(context, R.layout.lifetime_layout, null);
        return v;
    }

    public LifetimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointsText(String text) {
        m_pointsValue.setText(text);
    }

    /**
     * The value is passed straight to the matching custom ProgressBar with no clamping here. A
     * null metric matches no branch and changes nothing.
     */
    public void setProgress(Metric metric, int progressPercent) {
        if (metric == Metric.DURATION) {
            m_durationProgressBar.setProgress(progressPercent);
        } else if (metric == Metric.DISTANCE) {
            m_distanceProgressBar.setProgress(progressPercent);
        } else if (metric == Metric.CALORIES) {
            m_caloriesProgressBar.setProgress(progressPercent);
        } else if (metric == Metric.WORKOUTS) {
            m_workoutsProgressBar.setProgress(progressPercent);
        }
    }

    /**
     * Sets the overlay text drawn on the chosen bar, leaving its progress unchanged.
     */
    public void setProgressBarText(Metric metric, String text) {
        if (metric == Metric.DURATION) {
            m_durationProgressBar.setOverlayText(text);
        } else if (metric == Metric.DISTANCE) {
            m_distanceProgressBar.setOverlayText(text);
        } else if (metric == Metric.CALORIES) {
            m_caloriesProgressBar.setOverlayText(text);
        } else if (metric == Metric.WORKOUTS) {
            m_workoutsProgressBar.setOverlayText(text);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so a hidden badge still keeps its layout space
     * within its row.
     */
    public void setBadgeImageVisibility(Metric metric, boolean visibility) {
        final int intVisibility = visibility ? View.VISIBLE : View.INVISIBLE;
        if (metric == Metric.DURATION) {
            m_durationBadgeImage.setVisibility(intVisibility);
        } else if (metric == Metric.DISTANCE) {
            m_distanceBadgeImage.setVisibility(intVisibility);
        } else if (metric == Metric.CALORIES) {
            m_caloriesBadgeImage.setVisibility(intVisibility);
        } else if (metric == Metric.WORKOUTS) {
            m_workoutsBadgeImage.setVisibility(intVisibility);
        }
    }

    /**
     * The bitmap overload; its resource-id twin below does the same dispatch for drawables.
     */
    public void setBadgeImage(Metric metric, Bitmap bitmap) {
        if (metric == Metric.DURATION) {
            m_durationBadgeImage.setImageBitmap(bitmap);
        } else if (metric == Metric.DISTANCE) {
            m_distanceBadgeImage.setImageBitmap(bitmap);
        } else if (metric == Metric.CALORIES) {
            m_caloriesBadgeImage.setImageBitmap(bitmap);
        } else if (metric == Metric.WORKOUTS) {
            m_workoutsBadgeImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the badge from a drawable resource id, using the same metric-to-view mapping as the
     * bitmap overload.
     */
    public void setBadgeImage(Metric metric, int resId) {
        if (metric == Metric.DURATION) {
            m_durationBadgeImage.setImageResource(resId);
        } else if (metric == Metric.DISTANCE) {
            m_distanceBadgeImage.setImageResource(resId);
        } else if (metric == Metric.CALORIES) {
            m_caloriesBadgeImage.setImageResource(resId);
        } else if (metric == Metric.WORKOUTS) {
            m_workoutsBadgeImage.setImageResource(resId);
        }
    }

    /**
     * All row references are looked up here; any setter called before inflation finishes would hit
     * null fields.
     */
    @Override
    protected void onFinishInflate() {

        // Important: Call superclass
        super.onFinishInflate();

        // Find member view references
        m_pointsValue = (TextView) findViewById(R.id.pointsValue);
        m_durationBadgeImage = (ImageView) findViewById(R.id.durationBadgeImage);
        m_distanceBadgeImage = (ImageView) findViewById(R.id.distanceBadgeImage);
        m_caloriesBadgeImage = (ImageView) findViewById(R.id.caloriesBadgeImage);
        m_workoutsBadgeImage = (ImageView) findViewById(R.id.workoutsBadgeImage);
        m_durationProgressBar = (ProgressBar) findViewById(R.id.durationProgressBar);
        m_distanceProgressBar = (ProgressBar) findViewById(R.id.distanceProgressBar);
        m_caloriesProgressBar = (ProgressBar) findViewById(R.id.caloriesProgressBar);
        m_workoutsProgressBar = (ProgressBar) findViewById(R.id.workoutsProgressBar);

        // Update the points text font if possible
        final Context context = getContext();
        // The font helper is applied only under an Activity context; any other context keeps the
        // layout's font.
        if (context instanceof Activity) {
            m_pointsValue.setTypeface(FontUtils.getDinFontMedium(context));
        }

    }

}
