/*
 * Accepts an edit only when the resulting text parses as an integer inside [min, max]. It also
 * accepts a positive value that more typed digits could still bring into range. Every other edit
 * is refused.
 */
package com.pelvidor.app.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxIntegerInputFilter implements InputFilter {
    private int m_min;
    private int m_max;

    public MinMaxIntegerInputFilter(int min, int max) {
        this.m_min = min;
        this.m_max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String startString = dest.toString().substring(0, dstart);
            String endString = dest.toString().substring(dend);
            String sourceString = source.toString();
            if (start != 0  || end != sourceString.length()) {
                sourceString = sourceString.substring(start, end);
            }

            String newValStr =  startString + sourceString + endString;

            // Empty text, a lone minus sign, or a number beyond int range throws here and is
            // refused.
            int input = Integer.parseInt(newValStr);
            if (isInRangeInclusive(input, m_min, m_max)) {
                return null;
            }
            // A value below the minimum is kept while more digits can still bring it into range.
            for (long low = input * 10L, high = low + 9; input > 0 && low <= m_max; low *= 10, high = high * 10 + 9) {
                // With min 10, max 99 and input 5, the first pass has low 50 and high 59. Since 59
                // ≥ 10, the 5 is kept.
                if (high >= m_min) {
                    return null;
                }
            }
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRangeInclusive(int value, int min, int max) {
        return min <= value && value <= max;
    }
}
