/*
 * A TextView that turns a whole number of remaining days into a localized phrase. After inflation
 * it shows the literal "Days Left". Each setDaysLeft call then replaces that with one of seven
 * resource strings, chosen by getDaysLeftString.
 */
package com.pelvidor.app.widgets.ThisWeekView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvidor.app.R;

public class DaysLeftTextView extends TextView
{
    public DaysLeftTextView(Context context,
                            AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDaysLeft(int daysLeft)
    {
        String text = getDaysLeftString(daysLeft);

        // Values outside 0 to 6 give an empty string, so the text view is blanked rather than left
        // unchanged.
        setText(text);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // This literal replaces any text set in the layout XML, and it stays until setDaysLeft is
        // called.
        setText("Days Left");
    }

    private String getDaysLeftString(int daysLeft)
    {
        // This stays empty for any count outside 0 to 6, for example 7 or -1.
        String text = "";

        // A count of 0 is shown as the "less than 24 hours left" message, not as zero days.
        if (daysLeft == 0)
        {
            text = getContext().getString(R.string.Less_than_24_hours_left);
        }
        else if (daysLeft == 1)
        {
            text = getContext().getString(R.string.one_day_left);
        }
        else if (daysLeft == 2)
        {
            text = getContext().getString(R.string.two_days_left);
        }
        else if (daysLeft == 3)
        {
            text = getContext().getString(R.string.three_days_left);
        }
        else if (daysLeft == 4)
        {
            text = getContext().getString(R.string.four_days_left);
        }
        else if (daysLeft == 5)
        {
            text = getContext().getString(R.string.five_days_left);
        }
        else if (daysLeft == 6)
        {
            text = getContext().getString(R.string.six_days_left);
        }

        return text;
    }
}
