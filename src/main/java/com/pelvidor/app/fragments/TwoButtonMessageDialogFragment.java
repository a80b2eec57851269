/*
 * Shows a themed alert dialog whose title, message and two button labels come from the arguments,
 * each included only when present. An optional flag controls whether a touch outside the dialog
 * cancels it. The hosting activity must implement the nested OnClickListener, and onAttach
 * enforces this with a cast. Clicks are routed by which button was pressed, and a cancel goes to
 * onCanceled.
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

public class TwoButtonMessageDialogFragment extends DialogFragment
implements DialogInterface.OnClickListener,
	DialogInterface.OnCancelListener {

	public static final String TITLE_BUNDLE_KEY = "title";
	public static final String MESSAGE_BUNDLE_KEY = "message";
	public static final String POSITIVE_KEY_TEXT_BUNDLE_KEY = "positiveKeyText";
	public static final String NEGATIVE_KEY_TEXT_BUNDLE_KEY = "negativeKeyText";
	/**
	 * Optional boolean. When it is absent, a touch outside cancels the dialog.
	 */
	public static final String CANCELED_ON_TOUCH_OUTSIDE_BUNDLE_KEY = 
														"canceledOnTouchOutside";
	
	
	public interface OnClickListener {
		public void onPositiveButtonClicked();
		public void onNegativeButtonClicked();
		public void onCanceled();
	}

	private OnClickListener m_listener = null;

	public TwoButtonMessageDialogFragment() {
	}

	/* ---------------------------------------------------------------------------------------
	 * Overrides
	 * --------------------------------------------------------------------------------------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with a message naming the activity and the interface it
			// must implement.
			m_listener = (OnClickListener)activity;
		} catch (ClassCastException e) {
			String message = activity.toString() + 
					" must implement TwoButtonMessageDialogFragment.OnClickListener";
			throw new ClassCastException(message);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		String title   = getArguments().getString(TITLE_BUNDLE_KEY);
		String message = getArguments().getString(MESSAGE_BUNDLE_KEY);
		String positiveButtonText =
				getArguments().getString(POSITIVE_KEY_TEXT_BUNDLE_KEY);
		String negativeButtonText =
				getArguments().getString(NEGATIVE_KEY_TEXT_BUNDLE_KEY);
		
		// containsKey is checked, so an absent flag keeps true instead of taking getBoolean's
		// false.
		boolean canceledOnTouchOutside = true;
		if(getArguments().containsKey(CANCELED_ON_TOUCH_OUTSIDE_BUNDLE_KEY)){
			canceledOnTouchOutside =
					getArguments().getBoolean(CANCELED_ON_TOUCH_OUTSIDE_BUNDLE_KEY);
		}

		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(),
				R.style.SimpleMessageDialogTheme);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		if(null!=title) {
			builder.setTitle(title);
		}

		if(null!=message) {
			builder.setMessage(message);
		}
		
		// A null label omits that button. With neither label the dialog has no buttons and can
		// only be cancelled.
		if(null!=positiveButtonText) {
			builder.setPositiveButton(positiveButtonText, this);
		}
		
		if(null!=negativeButtonText) {
			builder.setNegativeButton(negativeButtonText, this);
		}

		AlertDialog dialog = builder.create();
		// Set on the built dialog, because AlertDialog.Builder has no option for it.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		return dialog;
	}

	/* ---------------------------------------------------------------------------------------
	 * OnClickListener implementation
	 * --------------------------------------------------------------------------------------- */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any other button value, such as neutral, is ignored. No other button is created here.
		if(which==Dialog.BUTTON_POSITIVE) {
			m_listener.onPositiveButtonClicked();
		} else if(which==Dialog.BUTTON_NEGATIVE) {
			m_listener.onNegativeButtonClicked();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		m_listener.onCanceled();
	}
}
