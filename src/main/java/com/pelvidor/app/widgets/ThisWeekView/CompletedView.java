/*
 * A frame that shows how many workouts of a week's total are done, using a localized format
 * string. The constructor inflates this_week_summary_completed into itself. onFinishInflate finds
 * the text view, applies the medium DIN font for Activity contexts, and shows zero of zero until
 * real counts arrive.
 */
package com.pelvidor.app.widgets.ThisWeekView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.FontUtils;

public class CompletedView extends FrameLayout
{
    private TextView m_completedText;

    public CompletedView(Context context)
    {
        this(context, null);
    }

    public CompletedView(Context context,
                         AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.this_week_summary_completed, this, true);
    }

    public void setCompletedDays(int completedDays, int totalDays)
    {
        // The resource is a format pattern that takes the completed count first and the total
        // second.
        String text = getContext().getString(R.string.number_of_completed_workouts_out_of_total_workouts_in_a_week);

        // String.format uses the default locale to render the numbers.
        text = String.format(text, completedDays, totalDays);

        // m_completedText exists only after onFinishInflate, so external calls must come after
        // inflation.
        m_completedText.setText(text);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_completedText = (TextView) findViewById(R.id.completedText);

        Context context = getContext();

        if (context instanceof Activity)
        {
            m_completedText.setTypeface(FontUtils.getDinFontMedium(context));
        }

        // Both counts start at 0 until the caller supplies real values.
        setCompletedDays(0, 0);
    }
}
