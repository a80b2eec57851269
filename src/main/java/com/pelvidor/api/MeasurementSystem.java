/*
 * Two measurement systems, each paired with the string that stands for it in text. fromPrevaString
 * matches that string ignoring case, and returns US for a null or unmatched value.
 */
package com.pelvidor.api;

import java.io.Serializable;

public enum MeasurementSystem implements Serializable
{
	US("US"),
	METRIC("METRIC");

    private final String m_prevaString;

    private MeasurementSystem(String prevaString) 
    {
        m_prevaString = prevaString; 
    }

    public String toPrevaString() 
    {
        return m_prevaString;
    }

    public static MeasurementSystem fromPrevaString(String string) 
    {
        MeasurementSystem ms = US;
        for (MeasurementSystem value : values()) 
            if (value.m_prevaString.equalsIgnoreCase(string))
            {
                ms = value;
                break;
            }
        return ms;
    }
}
