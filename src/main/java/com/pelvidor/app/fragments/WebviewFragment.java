/*
 * Hosts a WebviewFragmentView obtained from its getInstance factory and loads URLs into it with a
 * map of extra HTTP headers. The only header managed here is Accept-Language, derived from the
 * closest supported locale. loadUrl needs onCreateView to have run, because m_view is assigned
 * there.
 */
package com.pelvidor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvidor.app.Locales;
import com.pelvidor.app.views.WebviewFragmentView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WebviewFragment extends SherlockFragment {
    private WebviewFragmentView m_view;
    /**
     * Kept across loads, so a header set once applies to every later loadUrl call.
     */
    private Map<String, String> m_additionalHeaders = new HashMap<String, String>();
     	
    public WebviewFragment() {
    }
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_view = WebviewFragmentView.getInstance(getSherlockActivity());
        
        return m_view;
    }
    
    public void acceptOnlySupportedLocales(boolean shouldAcceptSupportedLocalesOnly) {
        if(shouldAcceptSupportedLocalesOnly) {
            Locale currentLocale = Locale.getDefault();
            Locales supportedLocale =  Locales.closestMatch(currentLocale);
            // An underscore in the enum constant name becomes a hyphen, the form used in language
            // tags. A name such as en_US would be sent as en-US.
            String languageCode = supportedLocale.name().replace("_", "-");
            m_additionalHeaders.put("Accept-Language", languageCode);
        } 
        else {
            m_additionalHeaders.remove("Accept-Language");
        }
    }
    
    public void loadUrl(String url) {
        m_view.loadUrl(url, m_additionalHeaders);
    }
}
