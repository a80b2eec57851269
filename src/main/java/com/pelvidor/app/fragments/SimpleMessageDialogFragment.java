/*
 * Shows a themed alert dialog with an optional title, an optional message and a single OK button,
 * taking the title and message from the fragment's arguments. The hosting activity must implement
 * the nested OnClickListener. onAttach checks this by casting, and the cast fails at once
 * otherwise. Both the button click and a cancel are forwarded to that activity, so the dialog
 * itself keeps no result.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import com.pelvidor.app.R;

public class SimpleMessageDialogFragment extends DialogFragment
	implements DialogInterface.OnClickListener,
	           DialogInterface.OnCancelListener {
	
	public static final String TITLE_BUNDLE_KEY = "title";
	public static final String MESSAGE_BUNDLE_KEY = "message";
	
	public interface OnClickListener {
		/**
		 * Called by the dialog fragment when the only button is clicked.
		 */
		public void onSimpleMessageDialogPositiveButtonClicked();
		
		/**
		 * Called by the dialog fragment when the dialog is canceled normally.
		 */
		public void onSimpleMessageDialogCanceled();
	}
	
    private String m_title = null;
    private String m_message  = null;
    private OnClickListener m_callback = null;
    
    public SimpleMessageDialogFragment() {
        
    }
    
    /* ---------------------------------------------------------------------------------------
     * Overrides
     * --------------------------------------------------------------------------------------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity is stored as the callback for the lifetime of the attachment. A failed
			// cast is rethrown with a message naming the activity and the interface it lacks.
			m_callback = (OnClickListener)activity;
		} catch (ClassCastException e) {
			String message = activity.toString() + 
					" must implement SimpleMessageDialogFragment.OnClickListener";
			throw new ClassCastException(message);
		}
	}
	
	/**
	 * Creates the contents of the dialog based on the parameters pass through the arguments
	 * of the fragment instance.
	 */
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		// Arguments must be set before the dialog is shown. A key that is absent gives null, and
		// that part of the dialog is then left out.
		m_title   = getArguments().getString(TITLE_BUNDLE_KEY);
		m_message = getArguments().getString(MESSAGE_BUNDLE_KEY);
        String okbuttonText = getActivity().getResources().getString(R.string.OK);
        
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(),
				R.style.SimpleMessageDialogTheme);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		if(null!=m_title) {
			builder.setTitle(m_title);
		}
		
		if(null!=m_message) {
			builder.setMessage(m_message);
		}
		
		// The fragment is its own click listener. onClick ignores which button fired, because only
		// this one exists.
		builder.setPositiveButton(okbuttonText, this);
		
		return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the title and message read in onCreateDialog under the same keys used for the
		// arguments.
		outState.putString(TITLE_BUNDLE_KEY,   m_title);
		outState.putString(MESSAGE_BUNDLE_KEY, m_message);
	}
	
	/* ---------------------------------------------------------------------------------------
	 * OnClickListener implementation
	 * --------------------------------------------------------------------------------------- */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		m_callback.onSimpleMessageDialogPositiveButtonClicked();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached when the dialog is cancelled rather than dismissed by OK, so the activity can
		// tell the two outcomes apart.
		m_callback.onSimpleMessageDialogCanceled();
	}
}
