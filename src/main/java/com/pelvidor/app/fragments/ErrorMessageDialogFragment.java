/*
 * Shows one error message in a themed alert dialog with a single OK button and reports the tap to
 * the hosting activity, which must implement the nested OnClickListener. Callers use the static
 * show, which places the message in the fragment arguments so the dialog can be rebuilt after
 * recreation. isShowing looks up an existing instance by the same tag.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.pelvidor.app.R;

public class ErrorMessageDialogFragment extends SherlockDialogFragment implements DialogInterface.OnClickListener
{
    public interface OnClickListener
    {
        void onErrorMessageDialogPositiveButtonClicked();
    }
    
    private static final String BUNDLE_KEY_MESSAGE = "message"; //$NON-NLS-1$
    
    private OnClickListener m_callback;
    private String m_message = ""; //$NON-NLS-1$
    
    /**
     * The tag given here is the one isShowing must be passed to find this dialog again.
     */
    public static void show(String message, FragmentManager fragmentManager, String tag)
    {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_MESSAGE, message);
        
        ErrorMessageDialogFragment fragment = new ErrorMessageDialogFragment();
        fragment.setArguments(args);
        
        fragment.show(fragmentManager, tag);
    }
    
    public static boolean isShowing(FragmentManager fragmentManager, String tag)
    {
        // Reports only whether a fragment is registered under the tag, not whether its window is
        // currently visible.
        boolean showing = false;
        
        ErrorMessageDialogFragment fragment = (ErrorMessageDialogFragment) fragmentManager.findFragmentByTag(tag);
        
        if (fragment != null)
        {
            showing = true;
        }
        
        return showing;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The message is read from the arguments set in show, which the framework keeps across
        // recreation.
        m_message = getArguments().getString(BUNDLE_KEY_MESSAGE);
        String okButtonText = getActivity().getResources().getString(R.string.OK);
        
        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.ErrorDialogTheme );
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setMessage(m_message);
        builder.setTitle(R.string.Error);
        // This fragment is the button listener, so onClick forwards the OK tap to the activity.
        builder.setPositiveButton(okButtonText, this);
        return builder.create();
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        try
        {
            m_callback = (OnClickListener) activity;
        }
        catch (ClassCastException e)
        {
            String message = activity.toString() + " must implement ErrorMessageDialogFragment.OnClickListener"; // $codepro.audit.disable stringLiterals
            throw new ClassCastException(message);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_KEY_MESSAGE, m_message);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The dialog has only the positive button, so any click here is treated as OK.
        m_callback.onErrorMessageDialogPositiveButtonClicked();
    }
}
