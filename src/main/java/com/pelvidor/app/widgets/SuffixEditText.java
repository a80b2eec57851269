package com.pelvidor.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A custom EditText that shows a text suffix after the text of the edit text.
 * The EditText should be left or center aligned to show the suffix.
 *
 */
public class SuffixEditText extends EditText {

    private Paint m_paint;

    private Rect m_lineBounds;

    private String m_suffix;

    private int m_initialRightPadding;

    /**
     * Creates an initializes a suffix edit text with the specified context and attributes.
     * This is the constructor called by the framework when a suffix edit text view is
     * created from an XML file.
     * @param context The context.
     * @param attrs The XML attributes.
     */
    public SuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With an empty suffix, onDraw draws nothing visible until setSuffix is called.
        this.m_suffix = "";
        this.m_lineBounds = new Rect();
        ColorStateList colors = getTextColors();
        // The suffix uses the default text color and size read at construction. Later changes to
        // the text color or size do not reach m_paint.
        int currentTextColor = colors.getDefaultColor();

        this.m_paint = new Paint();
        m_paint.setColor(currentTextColor);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setTextAlign(Paint.Align.LEFT);
        m_paint.setTextSize(getTextSize());
        m_paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The padding from XML is the minimum right padding. adjustRightPadding never goes below
        // it.
        m_initialRightPadding = getPaddingRight();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        super.setTypeface(typeface);

        // m_paint is still null while the superclass constructor runs and calls this method.
        if (m_paint != null) {
            m_paint.setTypeface(typeface);
        }

        this.postInvalidate();
    }

    /**
     * Sets the suffix text to display in the edit text. The view will automatically
     * adjust its padding on the right side to provide space for the suffix.
     * @param suffix The suffix text to display.
     */
    public void setSuffix(String suffix) {
        m_suffix = suffix;

        // Determine how much to offset the current text when drawing it to allow room
        // on the right side for the suffix text.
        int suffixWidth = (int)m_paint.measureText(suffix + " ");
        adjustRightPadding(suffixWidth);
    }

    protected void adjustRightPadding(int suffixWidth) {
        // The new padding is max(suffixWidth, initial padding). Example: with an initial padding
        // of 10, a 40 px suffix gives 40 and a 6 px suffix gives 10.
        if (suffixWidth <= m_initialRightPadding) {
            suffixWidth = m_initialRightPadding;
        }

        this.setPadding(getPaddingLeft(), getPaddingTop(), suffixWidth, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get the current line drawing bounds.
        int lineY = getLineBounds(0, m_lineBounds);

        // Only the horizontal gravity bits are compared. Any gravity other than exactly
        // CENTER_HORIZONTAL or LEFT draws no suffix.
        int gravity = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        int textWidth = (int)m_paint.measureText(getText().toString());

        if (gravity == Gravity.CENTER_HORIZONTAL) {
            int midPointX = m_lineBounds.centerX();
            // Centered text ends at midpoint + textWidth/2. Example: a center at 150 and 60 px of
            // text put the suffix at x 180.
            canvas.drawText(m_suffix, midPointX + textWidth / 2, lineY, m_paint);
        } else if (gravity == Gravity.LEFT) {
            int leftPointX = getPaddingLeft() + textWidth;
            canvas.drawText(m_suffix, leftPointX, lineY, m_paint);
        }
    }
}
