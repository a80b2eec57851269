/*
 * Hosts the alert settings screen. The content comes from AlertSettingsView, and the fragment is
 * found by id. Both the Up button and the fragment's done callback finish the activity, with no
 * result set and no custom transition.
 */
package com.pelvidor.app.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.AlertSettingsFragment;
import com.pelvidor.app.views.AlertSettingsView;

public class AlertSettingsActivity extends PrevaFragmentActivity
        implements AlertSettingsFragment.AlertSettingsFragmentListener {

    private AlertSettingsView m_alertSettingsView;

    private AlertSettingsFragment m_alertSettingsFragment;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_alertSettingsView = AlertSettingsView.getInstance(this);
        setContentView(m_alertSettingsView);

        // The fragment lookup searches the layout set just above, so it must follow
        // setContentView.
        m_alertSettingsFragment = (AlertSettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.alertSettingsFragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            result = true;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void done() {
        finish();
    }
}
