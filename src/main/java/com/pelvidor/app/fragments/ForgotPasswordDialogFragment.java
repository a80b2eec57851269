/*
 * Prompts for an email address in a themed dialog with Reset and Cancel buttons and passes the
 * result to the hosting activity, which must implement the nested OnClickListener. onCreateDialog
 * inflates the layout and keeps a reference to its email field, which onClick reads when a button
 * is tapped. The keyboard is requested to be visible as soon as the dialog window appears.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.pelvidor.app.R;

public class ForgotPasswordDialogFragment extends SherlockDialogFragment implements DialogInterface.OnClickListener
{
    public interface OnClickListener 
    {
        void onForgotPasswordResetButtonClicked(String emailAddress);
        void onForgotPasswordCancelButtonClicked();
    }
	
	private OnClickListener m_callback = null;
	private EditText m_emailEditText;

	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        
        try 
        {
            // The cast makes a host without the callback interface fail as soon as the dialog
            // attaches.
            m_callback = (OnClickListener) activity;
        } 
        catch (ClassCastException e) 
        {
            String message = activity.toString() + " must implement ForgotPasswordDialogFragment.OnClickListener"; // $codepro.audit.disable stringLiterals
            throw new ClassCastException(message);
        }
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
        String resetButtonText = getActivity().getResources().getString(R.string.Reset);
        String cancelButtontext = getActivity().getResources().getString(R.string.Cancel);
        String title = getActivity().getResources().getString(R.string.Forgot_Password);
        
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.ForgotPasswordDialogTheme );
        
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.forgot_password, null, false);
        this.m_emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setView(view);
        builder.setTitle(title);
        builder.setPositiveButton(resetButtonText, this);
        builder.setNegativeButton(cancelButtontext, this);
        AlertDialog dialog = builder.create();
        
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard when the window gains focus, so
        // the user can type the email at once.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }
	
	@Override
    public void onClick(DialogInterface dialog, int which) 
    {
	    // The text is read for every button but is passed on only for Reset.
	    String email = m_emailEditText.getText().toString();
        
	    // Both buttons share this listener, so the which value tells them apart; any other value
	    // is ignored.
	    if (which == DialogInterface.BUTTON_POSITIVE) 
        {
            m_callback.onForgotPasswordResetButtonClicked(email);
        }
        
	    else if (which == DialogInterface.BUTTON_NEGATIVE) 
        {
            m_callback.onForgotPasswordCancelButtonClicked();
        }
    }
}
