package com.pelvidor.app.utils;

import android.content.Intent;

/**
 * Holds the three onActivityResult arguments so they can be handled later.
 */
public class ActivityResult
{
    // Stores the arguments of an activity result so they can be handled later.
    public int m_requestCode;
    public int m_resultCode;
    public Intent m_data;

    public ActivityResult(int requestCode, int resultCode, Intent data)
    {
        m_requestCode = requestCode;
        m_resultCode = resultCode;
        m_data = data;
    }
}
