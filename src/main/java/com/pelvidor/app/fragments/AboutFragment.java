package com.pelvidor.app.fragments;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvidor.app.views.AboutFragmentView;

/**
 * Manages the view and behavior associated with the About screen.
 *
 */
public class AboutFragment extends SherlockFragment {
    
    /**
     * Must be implemented by the hosting activity; it decides how each requested document is
     * shown.
     */
    public interface AboutFragmentListener {
        
        public void termsOfUseRequested();
        
        public void privacyPolicyRequested();
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        
        m_view = AboutFragmentView.getInstance(getSherlockActivity());
        
        // m_listener is already set because onAttach runs before onCreateView in the fragment
        // lifecycle.
        m_view.setListener(new AboutFragmentView.ViewListener() {
            
            public void termsOfUseRequested() {
                
                m_listener.termsOfUseRequested();
            }

            public void privacyPolicyRequested() {

                m_listener.privacyPolicyRequested();
            }
        });
        
        try {
            
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            
            ApplicationInfo appInfo = getActivity().getPackageManager()
                .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            
            // If the manifest lacks the metadata block or either key, get or toString throws, and
            // the catch below supplies placeholders.
            String buildNumber = appInfo.metaData.get("buildNumber").toString();
            String copyrightYear = appInfo.metaData.get("copyrightYear").toString();
            
            // Version "2.1" with build 57 shows as "2.1(57)", with no space before the
            // parenthesis.
            m_view.setSoftwareVersionInfo(versionName + "(" + buildNumber + ")", copyrightYear);
        }
        catch (Exception e) {
            
            // Any failure, including a missing package entry, replaces both values with zeros
            // rather than leaving the fields empty.
            m_view.setSoftwareVersionInfo("0.0(0)", "0");
        }
        
        return m_view;
    }

    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        
        try {
            
            // Failing at attach time surfaces a missing interface at once, instead of on the first
            // link tap.
            m_listener = (AboutFragmentListener)activity;
        }
        catch (ClassCastException cce) {
            
            String message = activity.toString();
            message += " must implement AboutFragmentListener";
            
            throw new ClassCastException(message);
        }
    }
    
    //--------------------------------------------------------------------------
    //
    // Private member data
    
    private AboutFragmentView m_view;
    private AboutFragmentListener m_listener;
}
