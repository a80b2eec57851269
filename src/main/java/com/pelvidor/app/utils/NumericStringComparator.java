/*
 * Orders strings by integer value when both decode, otherwise in plain string order, and can
 * reverse either order.
 */
package com.pelvidor.app.utils;

import java.util.Comparator;

public class NumericStringComparator implements Comparator<String> {
    private boolean m_invert;

    public NumericStringComparator(boolean invert) {
        this.m_invert = invert;
    }

    @Override
    public int compare(String a, String b) {
        int result;
        try {
            // Integer.decode also reads hex and leading-zero octal forms, so "010" counts as 8.
            int numa = Integer.decode(a);
            int numb = Integer.decode(b);
            if (numa == numb) {
                result =  0;
            } else {
                result = Integer.compare(numa, numb);
            }
        } catch (RuntimeException e) {
            result = a.compareTo(b);
        }
        return m_invert ? -result : result;
    }
}
