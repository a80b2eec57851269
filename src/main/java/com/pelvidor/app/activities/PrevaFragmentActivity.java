package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.AndroidRuntimeException;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelvidor.api.AccountManager;

/**
 * Activity that checks if the user is signed in. If not, the Title screen is displayed instead.
 *
 */
public abstract class PrevaFragmentActivity extends SherlockFragmentActivity {
	/**
	 * Set only by the base onCreation and checked right after the subclass returns.
	 */
	private boolean m_onCreationCalled = false;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Check if we are signed in. If not, start the Title screen.
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isSignedIn()) {
            Intent intent = new Intent(this, TitleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
        	onCreation(savedInstanceState);
            // Enforces that overrides call super.onCreation.
            if (!m_onCreationCalled)
            	throw new AndroidRuntimeException("super.onCreation not called");
        }
	}
	
	protected void onCreation(Bundle savedInstanceState) {
		m_onCreationCalled = true;
	}
}
