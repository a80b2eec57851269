/*
 * A frame that shows a remaining amount as a plain number. The constructor inflates
 * amount_remaining into itself. onFinishInflate finds the text view and applies the medium DIN
 * font. setAmountRemaining formats the number and writes it.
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

import java.text.NumberFormat;

public class AmountRemainingView extends FrameLayout
{
    private TextView m_remainingText;

    public AmountRemainingView(Context context)
    {
        this(context, null);
    }

    public AmountRemainingView(Context context,
                               AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.amount_remaining, this, true);
    }

    public void setAmountRemaining(double amountRemaining)
    {
        // The default-locale format sets the decimal separator. With grouping off and 0 to 2
        // fraction digits, 1234.5 shows "1234.5", 3.14159 shows "3.14" and 2.0 shows "2".
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(0);
        String text = formatter.format(amountRemaining);
        // m_remainingText is assigned only in onFinishInflate, so this method must be called after
        // inflation has finished.
        m_remainingText.setText(text);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_remainingText = (TextView) findViewById(R.id.remainingText);

        Context context = getContext();

        // The custom font is applied only when the view's context is an Activity. Otherwise the
        // layout's typeface stays.
        if (context instanceof Activity)
        {
            m_remainingText.setTypeface(FontUtils.getDinFontMedium(context));
        }
    }
}
