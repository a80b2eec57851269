/*
 * Shows the about screen. The content comes from AboutView, and the fragment is looked up by id.
 * The Up button closes the screen. The fragment's callbacks open the terms of use or privacy
 * policy address inside WebviewActivity, passing a title extra and sliding in from the left.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.AboutFragment;
import com.pelvidor.app.views.AboutView;

public class AboutActivity extends PrevaFragmentActivity implements AboutFragment.AboutFragmentListener {

    private AboutView m_aboutView;

    private AboutFragment m_aboutFragment;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_aboutView = AboutView.getInstance(this);
        setContentView(m_aboutView);

        // The lookup searches the layout set just above, so it must follow setContentView.
        m_aboutFragment = (AboutFragment) getSupportFragmentManager()
                .findFragmentById(R.id.aboutFragment);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int id = item.getItemId();

        // Up closes the screen; every other item goes to the superclass.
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
    public void termsOfUseRequested() {
        Uri uri = Uri.parse("https://portal.example/termsOfUse/index");
        // The intent names WebviewActivity directly and carries the address as its data. The title
        // extra key is the same string as ActivityListActivity.EXTRA_TITLE.
        Intent intent =
                new Intent(Intent.ACTION_VIEW, uri, this, WebviewActivity.class);
        intent.putExtra("com.pelvidor.app.title", getString(R.string.Terms_of_Use));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    @Override
    public void privacyPolicyRequested() {
        Uri uri = Uri.parse("https://portal.example/privacyPolicy/index");
        Intent intent =
                new Intent(Intent.ACTION_VIEW, uri, this, WebviewActivity.class);
        intent.putExtra("com.pelvidor.app.title", getString(R.string.Privacy_Policy));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }
}
