/*
 * Shows the fitness activities the user logged recently and opens the matching entry screen when
 * one is picked. On creation it prunes stored entries against a cutoff 45 days before now, loads
 * the rest with their timestamps, reverses the list and drops repeats, then hands the array and
 * any saved state to the view. The view's listener sends a selection to handleActivitySelected,
 * which starts the cardio or strength entry screen with a left slide. Back and Up finish with a
 * right slide, and the view's own state is kept through onSaveInstanceState.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.RecentActivityPersistence;
import com.pelvidor.app.views.RecentActivitiesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class RecentActivitiesActivity extends PrevaFragmentActivity {

    private RecentActivitiesView m_recentActivitiesView;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_recentActivitiesView = RecentActivitiesView.getInstance(this);
        // datedFitnessActivities reads and prunes persisted data on every creation, including
        // recreation after a configuration change. savedInstanceState is passed along so the view
        // can restore its own state over the fresh list.
        m_recentActivitiesView.initialize(datedFitnessActivities(), savedInstanceState);

        m_recentActivitiesView.setViewListener(new RecentActivitiesView.ViewListener() {
            @Override
            public void onActivitySelected(FitnessActivity fitnessActivity) {
                handleActivitySelected(fitnessActivity);
            }
        });

        setContentView(m_recentActivitiesView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_recentActivitiesView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean consumed = false;

        // Up finishes with the same right-slide transition as back instead of going to the
        // superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            consumed = true;
        }

        // Other items fall through to the superclass, whose return value decides whether the item
        // counts as consumed.
        if(!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
    }

    /**
     * Pruning runs before the keys are read, so entries it removes are never loaded.
     */
    private RecentActivitiesView.DatedFitnessActivity[] datedFitnessActivities() {
        DateTime minDate = DateTime.now().minusDays(45);
        RecentActivityPersistence.removeOldRecentActivities(this, minDate);

        List<String> recentActivityKeys = RecentActivityPersistence.getRecentActivityKeys(this);
        List<RecentActivitiesView.DatedFitnessActivity> activityList = new ArrayList<RecentActivitiesView.DatedFitnessActivity>();
        for(String rak : recentActivityKeys) {
            FitnessActivity fa = RecentActivityPersistence.retrieveRecentActivity(this, rak);
            // Keys whose activity comes back null are skipped without reading their timestamp, so
            // the result can be shorter than the key list.
            if(fa != null) {
                DateTime ts = RecentActivityPersistence.retrieveRecentActivityTimestamp(this, rak);
                RecentActivitiesView.DatedFitnessActivity dfa = new RecentActivitiesView.DatedFitnessActivity(fa, ts);
                activityList.add(dfa);
            }
        }

        // Reversing before removing duplicates means the copy kept for each activity is the one
        // that comes last in stored key order. For example, A(t1), B(t2), A(t3) becomes A(t3),
        // B(t2), A(t1), and then A(t3), B(t2).
        Collections.reverse(activityList);
        activityList = removeDuplicates(activityList);
        return activityList.toArray(new RecentActivitiesView.DatedFitnessActivity[activityList.size()]);
    }

    /**
     * Keeps the first occurrence of each activity and preserves order; an empty list gives an
     * empty list. Entries count as duplicates only when m_fa is the same object (==), and each
     * entry is checked against every kept one, so the cost grows with the square of the list
     * length.
     */
    private List<RecentActivitiesView.DatedFitnessActivity> removeDuplicates(List<RecentActivitiesView.DatedFitnessActivity> activities) {
        List<RecentActivitiesView.DatedFitnessActivity> results = new ArrayList<RecentActivitiesView.DatedFitnessActivity>();

        for(RecentActivitiesView.DatedFitnessActivity da : activities) {
            boolean found = false;
            for(RecentActivitiesView.DatedFitnessActivity kept : results) {
                if(kept.m_fa == da.m_fa) {
                    found = true;
                    break;
                }
            }

            if(!found) {
                results.add(da);
            }
        }

        return results;
    }

    /**
     * Only the CARDIO and STRENGTH types start a screen; for any other type a selection does
     * nothing. Both branches send the same three extras under the same keys.
     */
    private void handleActivitySelected(FitnessActivity fitnessActivity) {
        if(fitnessActivity.getType() == FitnessActivity.Type.CARDIO) {
            Intent intent = new Intent(this, EnterCardioActivityActivity.class);
            // The activity is sent as its ordinal, so the receiving screen must map the number
            // back using the same order of FitnessActivity constants.
            intent.putExtra("com.pelvidor.app.fitnessActivity", fitnessActivity.ordinal());
            intent.putExtra("com.pelvidor.app.title", getSupportActionBar().getTitle());
            intent.putExtra("com.pelvidor.app.returnToAddActivityOnSuccess", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
        }
        else if(fitnessActivity.getType() == FitnessActivity.Type.STRENGTH) {
            Intent intent = new Intent(this, EnterStrengthActivityActivity.class);
            intent.putExtra("com.pelvidor.app.fitnessActivity", fitnessActivity.ordinal());
            intent.putExtra("com.pelvidor.app.title", getSupportActionBar().getTitle());
            intent.putExtra("com.pelvidor.app.returnToAddActivityOnSuccess", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
        }
    }
}
