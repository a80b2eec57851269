package com.pelvidor.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.FontUtils;

/**
 * Custom Progress bar view that shows a progress bar with an overlaid text value.
 *
 */
public class ProgressBar extends FrameLayout {

    private ImageView m_progressBarFill;

    private TextView m_overlayText;

    /**
     * Creates and initializes a ProgressBar with the specified context.
     * @param context The context to create the progress bar in.
     */
    public ProgressBar(Context context) {
        this(context, null);
        // Only a layout resource runs onFinishInflate, so a bar made in code looks its views up here.
        onFinishInflate();
    }

    /**
     * Initializes a progress bar with the specified context and attributes. This is the
     * constructor used by the framework when a progress bar is created within an XML layout
     * resource.
     * @param context The context the progress bar is created in.
     * @param attrs Any attributes that were set in the XML.
     */
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout's views as children of this FrameLayout. onFinishInflate
        // looks them up afterwards.
        inflater.inflate(R.layout.progress_bar, this, true);
    }

    /**
     * Sets the value text to show in the progress bar.
     * @param text The text to display as an overlay on the progress bar.
     */
    public void setOverlayText(String text) {
        m_overlayText.setText(text);
    }

    /**
     * Sets the progress value for the progress bar.
     * @param value The progress value as a percentage. The value should be between 0
     *              and 100, inclusive.
     */
    public void setProgress(int value) {
        float progressBarWidth = m_progressBarFill.getMeasuredWidth();

        // Before the first layout pass the fill image has width 0, which would make every offset
        // 0.
        if (progressBarWidth == 0) {
            // The image has not yet been measured. Need to do so.
            int spec = View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED);
            this.measure(spec, spec);

            progressBarWidth = m_progressBarFill.getMeasuredWidth();
        }

        // value is expected in 0..100.
        float progressPct = (float)value / 100.0f;
        // The fill slides left by the part that is not yet complete. For a 300 px bar at 40%, the
        // offset is 0.4*300-300 = -180, so 120 px show. 100% gives 0. 0% gives -300, which hides
        // the fill completely.
        int nextFillXOffset = (int)(progressPct * progressBarWidth - progressBarWidth);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_progressBarFill.getLayoutParams();
        // Only the left margin carries progress. The other margins are reset to 0.
        layoutParams.setMargins(nextFillXOffset, 0, 0, 0);
        m_progressBarFill.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        m_overlayText = (TextView)this.findViewById(R.id.overlayText);
        m_progressBarFill = (ImageView)this.findViewById(R.id.progressBarFill);

        // Set font for the overlay text.
        Context context = this.getContext();
        // The custom font is applied only when the context is an Activity. Otherwise the layout's
        // default font stays.
        if (context instanceof Activity) {
            m_overlayText.setTypeface(FontUtils.getDinFontMedium(context));
        }
    }
}
