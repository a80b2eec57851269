/*
 * Shows a themed date picker seeded from a Calendar, with an optional title. A caller first packs
 * the day, month, year and title into the fragment arguments with setArguments(title, date).
 * onCreateDialog then reads them back into fields and builds the dialog. The date the user picks
 * is forwarded unchanged to the hosting activity, which onAttach requires to implement
 * DatePickerDialog.OnDateSetListener.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.pelvidor.app.R;

import java.util.Calendar;

/**
 * Provides a framework for implementing a date-picking dialog fragment.
 *
 */
public class DatePickerDialogFragment extends SherlockDialogFragment
    implements DatePickerDialog.OnDateSetListener {
    
    //--------------------------------------------------------------------------
    //
    // public methods
    
    public void setArguments(String title, Calendar date) {
        
        Bundle arguments = new Bundle();
        
        // Calendar.MONTH is zero-based, and DatePickerDialog uses the same range, so the month
        // passes through without adjustment.
        arguments.putInt(BUNDLE_KEY_DAY, date.get(Calendar.DAY_OF_MONTH));
        arguments.putInt(BUNDLE_KEY_YEAR, date.get(Calendar.YEAR));
        arguments.putInt(BUNDLE_KEY_MONTH, date.get(Calendar.MONTH));
        arguments.putString(BUNDLE_KEY_TITLE, title);
        
        setArguments(arguments);
    }
    
    //--------------------------------------------------------------------------
    //
    // overridden methods
    
    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        
        try {
            
            // The activity receives the final date; this fragment only relays it in onDateSet.
            m_callback = (DatePickerDialog.OnDateSetListener)activity;
        }
        catch (ClassCastException cce) {
            
            String message = activity.toString();
            message += " must implement OnDateSetListener";
            
            throw new ClassCastException(message);
        } 
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        // Must be called only after setArguments(title, date); without arguments this is null and
        // the getInt calls below throw.
        Bundle arguments = getArguments();
        
        m_day = arguments.getInt(BUNDLE_KEY_DAY);
        m_year = arguments.getInt(BUNDLE_KEY_YEAR);
        m_month = arguments.getInt(BUNDLE_KEY_MONTH);
        m_title = arguments.getString(BUNDLE_KEY_TITLE);
        
        // This fragment is the dialog's listener, so a chosen date goes through onDateSet before
        // reaching the activity.
        Dialog dialog = new DatePickerDialog(getActivity(), R.style.DateDialogTheme, this,
            m_year, m_month, m_day);
        
        // A null title, whether passed to setArguments or absent from the bundle, keeps the
        // dialog's default title.
        if (m_title != null) {
        
            dialog.setTitle(m_title);
        }
            
        return dialog;
    }


    @Override
    public void onSaveInstanceState(Bundle saveState) {
        
        super.onSaveInstanceState(saveState);
        // Written under the same keys that setArguments uses.
        saveState.putInt(BUNDLE_KEY_DAY, m_day);
        saveState.putInt(BUNDLE_KEY_YEAR, m_year);
        saveState.putInt(BUNDLE_KEY_MONTH, m_month);
        saveState.putString(BUNDLE_KEY_TITLE, m_title);
    }
    
    public void onDateSet(DatePicker view, int year, int month, int day) {
        
        // Arguments pass straight through; the month is still zero-based.
        m_callback.onDateSet(view, year, month, day);
    }
    
    //--------------------------------------------------------------------------
    //
    // Private member data
    
    private int m_day = 1;
    /**
     * These defaults apply only until onCreateDialog overwrites them from the arguments.
     */
    private int m_year = 1970;
    private int m_month = 1;
    private DatePickerDialog.OnDateSetListener m_callback;
    private String m_title = null;
    
    private static final String BUNDLE_KEY_DAY = "day";
    private static final String BUNDLE_KEY_MONTH = "month";
    private static final String BUNDLE_KEY_YEAR = "year";
    private static final String BUNDLE_KEY_TITLE = "title";
}
