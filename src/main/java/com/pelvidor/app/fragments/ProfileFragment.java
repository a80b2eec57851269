/*
 * Profile status card that registers one ViewProfileController perspective with its
 * StatusCardFragment base and fills the card's popup menu with account actions. Menu clicks arrive
 * as the item's text, which handleMenuItemClicked compares with the strings loaded in initialize.
 * Depending on the match, it opens alert settings, account editing, the FAQ page in a browser or
 * the about screen, or it signs out and returns to the title screen. The active perspective's name
 * is saved and restored through the base class's bundle hooks.
 */
package com.pelvidor.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.pelvidor.api.AccountManager;
import com.pelvidor.app.Locales;
import com.pelvidor.app.R;
import com.pelvidor.app.activities.AboutActivity;
import com.pelvidor.app.activities.AlertSettingsActivity;
import com.pelvidor.app.activities.EditProfileActivity;
import com.pelvidor.app.activities.TitleActivity;
import com.pelvidor.app.controllers.ViewProfileController;

import java.util.Locale;

public class ProfileFragment extends StatusCardFragment 
{
    /**
     * One perspective exists, so setPerspective has a single case.
     */
    private enum Perspective
    {
        VIEW_PROFILE;
    }
    
    private static final String[] m_locales =
    {
        "en_US", //$NON-NLS-1$
        "es_ES", //$NON-NLS-1$
        "fr_FR", //$NON-NLS-1$
        "de_DE", //$NON-NLS-1$
        "it_IT", //$NON-NLS-1$
        "pt_PT", //$NON-NLS-1$
        "nl_NL", //$NON-NLS-1$
        "ja_JP", //$NON-NLS-1$
        "zh_CN", //$NON-NLS-1$
        "ru_RU", //$NON-NLS-1$
        "ko_KR", //$NON-NLS-1$
    };
        
    private static final String BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME = "ActivePerspectiveId"; //$NON-NLS-1$
      
    private ViewProfileController m_viewProfileController;
    
    private Perspective m_activePerspective;
    
    private String m_faqMenuItemText;
    private String m_aboutMenuItemText;
    private String m_signOutMenuItemText; 
    private String m_alertPreferencesMenuItemText;
    private String m_changeAccountInfoMenuItemText;
    
    @Override
    protected void initialize(LayoutInflater inflater) 
    {   
        // The controller is registered under the same enum key that setActiveController later uses
        // to select it.
        m_viewProfileController = new ViewProfileController(this);
        
        addController(Perspective.VIEW_PROFILE, m_viewProfileController);
        
        // These strings are kept because menu clicks are matched by their text, so all five must
        // differ in every language.
        m_faqMenuItemText = getString(R.string.FAQ);
        m_aboutMenuItemText = getString(R.string.About);
        m_signOutMenuItemText = getString(R.string.Sign_out);
        m_alertPreferencesMenuItemText = getString(R.string.alert_preferences);
        m_changeAccountInfoMenuItemText = getString(R.string.change_account_info);
        
        setPerspective(Perspective.VIEW_PROFILE);
    }
    
    @Override
    protected void saveState(Bundle bundle)
    {
        // The constant's name is saved so restoreState can use valueOf; a name that matches no
        // constant would make valueOf throw IllegalArgumentException.
        bundle.putString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME, m_activePerspective.name());
    }
    
    @Override
    protected void restoreState(Bundle bundle)
    {
        if (bundle.containsKey(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME))
        {
            String name = bundle.getString(BUNDLE_KEY_ACTIVE_PERSPECTIVE_NAME);
            Perspective perspective = Perspective.valueOf(name);
            setPerspective(perspective);
        }
    }
    
    @Override
    protected void handleMenuItemClicked(int position, String menuItemText)
    {
        // Matching is by displayed text, so the first branch whose string equals the clicked item
        // wins.
        if (menuItemText.equals(m_alertPreferencesMenuItemText))
        {
            Intent intent = new Intent(getActivity(), AlertSettingsActivity.class);
            startActivity(intent);
        }
        else if (menuItemText.equals(m_changeAccountInfoMenuItemText))
        {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            startActivity(intent);
        }
        else if (menuItemText.equals(m_faqMenuItemText))
        {
            // Re-format the locale for the URL, e.g. en_US becomes en-us.
            Locale closestMatchLocale = Locales.closestMatch(Locale.getDefault()).asLocale();
            String language = closestMatchLocale.toString().toLowerCase().replace("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
            
            String url = "http://www.vendor.example/###/exercisers/mobile/faq"; //$NON-NLS-1$
            // The formatted language code, such as en-us, replaces the ### placeholder in the
            // path.
            url = url.replace("###", language); //$NON-NLS-1$
            
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        else if (menuItemText.equals(m_aboutMenuItemText))
        {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        }
        else if (menuItemText.equals(m_signOutMenuItemText))
        {
            AccountManager accountManager = AccountManager.getInstance();
            // Sign-out runs before navigation, so the title screen starts with no signed-in
            // account.
            accountManager.signOut();
            
            // Go back to the title screen, clearing the activities above it.
            Intent intent = new Intent(getActivity(), TitleActivity.class);
            // With CLEAR_TOP, if TitleActivity is already in the task, the activities above it are
            // finished instead of a new copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(intent);
            // Passing zero for both animations makes the switch to the title screen appear without
            // a transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }
    
    private void setPerspective(Perspective perspective)
    {
        if (perspective == Perspective.VIEW_PROFILE)
        {
            activateViewProfilePerspective();
        }
    }
    
    private void activateViewProfilePerspective()
    {
        // The controller is activated before the menu is rebuilt, and the perspective is recorded
        // for saveState.
        setActiveController(Perspective.VIEW_PROFILE);
        
        m_activePerspective = Perspective.VIEW_PROFILE;
        
        // The array order is the order in which the items appear in the popup menu.
        String[] items = new String[]
        {
            m_changeAccountInfoMenuItemText,
            m_alertPreferencesMenuItemText,
            m_faqMenuItemText,
            m_aboutMenuItemText,
            m_signOutMenuItemText,
        };
        
        setPopupMenu(items);
    } 
}
