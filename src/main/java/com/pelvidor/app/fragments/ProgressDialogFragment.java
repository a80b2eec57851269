/*
 * Full-screen progress dialog driven by static helpers that all use one fixed tag, so
 * showProgress, hideProgress and isShowing refer to the same registered fragment. The inner Dialog
 * subclass ignores the back button, so the dialog closes only through hideProgress or another call
 * to dismiss.
 */
package com.pelvidor.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.pelvidor.app.R;

public class ProgressDialogFragment extends SherlockDialogFragment
{
    private static final String TAG = "ProgressDialogFragmentTag"; //$NON-NLS-1$
    
    public static void showProgress(FragmentManager fragmentManager)
    {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.show(fragmentManager, TAG);
    }
    
    public static void hideProgress(FragmentManager fragmentManager)
    {
        // Looks up the fragment by the shared tag; if none is registered, nothing happens.
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(TAG);
        
        if (fragment != null)
        {
            fragment.dismiss();
        }
    }
    
    public static boolean isShowing(FragmentManager fragmentManager)
    {
        boolean showing = false;
        
        // True while a fragment is registered under the tag, which holds from showProgress until
        // dismissal removes it.
        ProgressDialogFragment fragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(TAG);
        
        if (fragment != null)
        {
            showing = true;
        }
        
        return showing;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The full-screen theme without a title bar makes the dialog cover the whole screen behind
        // the progress layout.
        ProgressDialog dialog = new ProgressDialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.progress_dialog_layout);
        
        return dialog;
    }
    
    private class ProgressDialog extends Dialog
    {
        public ProgressDialog(Context context, int theme)
        {
            super(context, theme);
        }
        
        @Override
        public void onBackPressed() 
        {
            // Do nothing.  This will stop the user from pressing the back button to dismiss the dialog.
        }
    }
}
