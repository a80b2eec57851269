package com.pelvidor.app.utils;

public class FormatingUtils {
    /**
     * Returns {@code input} rounded to the nearest increment {@code inc}
     *
     * @param input The input
     * @param inc The increment
     * @return The rounded input argument
     * */
    public static float roundToNearestIncrement(float input, float inc) {
        // A negative increment behaves like its positive value.
        inc = Math.abs(inc);
        // Java's % keeps the sign of input. So 8 with inc 5 gives 8+5-3 = 10, and -8 gives -8-5+3
        // = -10; halves round away from zero.
        float rem = input % inc;
        if (Math.abs(rem) >= (inc / 2)) {
            input += input >= 0 ? inc : -inc;
        }
        return input - rem;
    }

    /**
     * Takes a double rounds it out to numDecimals
     * @param input The input
     * @param numDecimals The desired number of decimal places
     * @return The rounded number to numDecimals places
     */
    public static double roundToNumDecimals(double input, int numDecimals) {
        // With 2 decimals, 1.236 * 100 = 123.6 rounds to 124, giving 1.24.
        double multiple = Math.pow(10, numDecimals);
        return Math.round(input * multiple) / multiple;
    }
}
