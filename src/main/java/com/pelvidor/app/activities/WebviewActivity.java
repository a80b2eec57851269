/*
 * Shows a web page in a WebviewFragment that comes from the view's layout. It loads the intent's
 * data URI and uses EXTRA_TITLE as the action bar title. Up finishes with a right slide, and other
 * menu items go to the superclass.
 */
package com.pelvidor.app.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.WebviewFragment;
import com.pelvidor.app.views.WebviewView;

public class WebviewActivity extends PrevaFragmentActivity {

    public static final String EXTRA_TITLE = "com.pelvidor.app.title";

    private WebviewView m_view;
    private WebviewFragment m_webviewFragment;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_view = WebviewView.getInstance(this);
        setContentView(m_view);

        // The lookup comes after setContentView so that the fragment declared in the view's layout
        // is already attached.
        m_webviewFragment = (WebviewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
        // The locale restriction is set before loadUrl so it is in force for the first load.
        m_webviewFragment.acceptOnlySupportedLocales(true);
        // getDataString returns null when the intent carries no data URI.
        m_webviewFragment.loadUrl(getIntent().getDataString());

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing EXTRA_TITLE extra gives a null title.
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            consumed = true;
        }

        if(!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
}
