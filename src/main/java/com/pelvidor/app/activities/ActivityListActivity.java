/*
 * Lists the fitness activities of one sub-type chosen by an intent extra. Picking one opens the
 * cardio or strength entry screen for it. The sub-type ordinal and the title arrive as extras, and
 * the list view saves its state into the bundle that initialize reads back on recreation. Back and
 * Up both finish with a slide-right transition, the reverse of the slide-left used by callers.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.views.ActivityListView;

public class ActivityListActivity extends PrevaFragmentActivity {

    /**
     * Callers put the SubType ordinal under EXTRA_SUBTYPE and the action bar title under
     * EXTRA_TITLE.
     */
    public static final String EXTRA_TITLE = "com.pelvidor.app.title";
    public static final String EXTRA_SUBTYPE = "com.pelvidor.app.fitnessActivity.subType";

    private ActivityListView m_activityListView;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_activityListView = ActivityListView.getInstance(this);

        FitnessActivity[] fitnessActivities = fitnessActivities();
        // Receives savedInstanceState, so whatever saveState wrote before recreation comes back
        // here.
        m_activityListView.initialize(fitnessActivities, savedInstanceState);
        m_activityListView.setViewListener(new ActivityListView.ViewListener() {
            @Override
            public void onActivitySelected(FitnessActivity fitnessActivity) {
                handleActivitySelected(fitnessActivity);
            }
        });
        setContentView(m_activityListView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_activityListView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(
                    R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
            result = true;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(
                R.anim.slide_right_in_animation, R.anim.slide_right_out_animation);
    }

    private FitnessActivity[] fitnessActivities() {
        // Stays empty for any sub-type outside the four branches below.
        FitnessActivity[] result = new FitnessActivity[0];

        FitnessActivity.SubType subType =
                FitnessActivity.SubType.values()[getIntent().getIntExtra(EXTRA_SUBTYPE, 0)];
        if (subType == FitnessActivity.SubType.CARDIO) {
            result = FitnessActivity.cardioActivities;
        }else if (subType == FitnessActivity.SubType.SPORTSANDFITNESS) {
            result = FitnessActivity.sportsAndFitnessActivities;
        } else if (subType == FitnessActivity.SubType.STRENGTH) {
            result = FitnessActivity.strengthActivities;
        } else if (subType == FitnessActivity.SubType.BODYWEIGHT) {
            result = FitnessActivity.bodyWeightActivities;
        }

        return result;
    }

    private void handleActivitySelected(FitnessActivity fitnessActivity) {
        // Only CARDIO and STRENGTH types open a screen; other types do nothing. The activity is
        // passed as its ordinal, and the title is copied from the action bar, which was set from
        // EXTRA_TITLE.
        if (fitnessActivity.getType() == FitnessActivity.Type.CARDIO) {
            Intent intent = new Intent(this, EnterCardioActivityActivity.class);
            intent.putExtra("com.pelvidor.app.fitnessActivity", fitnessActivity.ordinal());
            intent.putExtra("com.pelvidor.app.title",
                    getSupportActionBar().getTitle());
            startActivity(intent);
            overridePendingTransition(
                    R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
        } else if (fitnessActivity.getType() == FitnessActivity.Type.STRENGTH) {
            Intent intent = new Intent(this, EnterStrengthActivityActivity.class);
            intent.putExtra("com.pelvidor.app.fitnessActivity", fitnessActivity.ordinal());
            intent.putExtra("com.pelvidor.app.title",
                    getSupportActionBar().getTitle());
            startActivity(intent);
            overridePendingTransition(
                    R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
        }
    }
}
