/*
 * Hub screen for adding an activity. Callbacks from its view open the pending list, the recent
 * list, one of four category lists, or the QR scanner. The scanner result is stored in
 * onActivityResult and handled on the next onResume. There the first scanned code gets the prefix
 * if needed and is matched to a FitnessActivity, which opens the strength entry screen or an error
 * dialog. Each resume also deletes pending activities older than the start of last Monday and
 * shows how many remain.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.utils.ActivityResult;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.TimeUtils;
import com.pelvidor.app.views.AddActivityView;

public class AddActivityActivity extends PrevaFragmentActivity
        implements ErrorMessageDialogFragment.OnClickListener {

    /**
     * Marks the scanner request so its result can be told apart in handleActivityResult.
     */
    private static final int REQUEST_CODE_QRCODE = 1000;

    private static final String m_prefix = "http://www.";

    private AddActivityView m_addActivityView;

    /**
     * Holds the latest result from onActivityResult until the next onResume; null means nothing is
     * waiting.
     */
    private ActivityResult m_activityResult;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_addActivityView = AddActivityView.getInstance(this);
        m_addActivityView.setViewListener(new AddActivityView.ViewListener() {
            @Override
            public void pendingActivitiesRequested() {
                handlePendingActivitiesRequested();
            }

            @Override
            public void recentActivitiesRequested() {
                handleRecentActivitiesRequested();
            }

            @Override
            public void strengthActivitiesRequested() {
                handleStrengthActivitiesRequested();
            }

            @Override
            public void sportsActivitiesRequested() {
                handleSportsActivitiesRequested();
            }

            @Override
            public void cardioActivitiesRequested() {
                handleCardioActivitiesRequested();
            }

            @Override
            public void bodyWeightActivitiesRequested() {
                handleBodyWeightActivitiesRequested();
            }

            @Override
            public void scanQrCodeRequested() {
                handleScanQrCodeRequested();
            }
        });
        setContentView(m_addActivityView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Results are handled here rather than in onActivityResult, so the intent launch or dialog
        // fragment transaction runs once the activity has resumed and its state is no longer
        // saved.
        handleActivityResult();

        // Purge all local pendings activities older than last Monday
        PendingActivityPersistence.removeOldPendingActivities(this, TimeUtils.lastMondayStartOfDay());

        // Read after the purge, so the count leaves out the entries just removed.
        int numPendingActivities = PendingActivityPersistence.getNumPending(this);
        m_addActivityView.setNumPendingActivities(numPendingActivities);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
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
    public void onErrorMessageDialogPositiveButtonClicked() {
        // Do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only records the result; the work happens in handleActivityResult on the onResume that
        // follows.
        m_activityResult = new ActivityResult(requestCode, resultCode, data);
    }

    private void handleActivityResult() {
        if (m_activityResult != null) {
            final int requestCode = m_activityResult.m_requestCode;
            final int resultCode = m_activityResult.m_resultCode;
            Intent data = m_activityResult.m_data;
            // Cleared before processing so a later resume does not handle the same result again.
            m_activityResult = null;
            if (requestCode == REQUEST_CODE_QRCODE) {
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK is handled, so cancelled scans are dropped; the code expects
                    // data to be non-null in that case.
                    String[] qrCodeData = data.getStringArrayExtra("com.pelvidor.app.qrcode");
                    if (qrCodeData != null && qrCodeData.length > 0) {
                        // For now we only consider the first URL scanned and ignore all others
                        String qrCode = qrCodeData[0];

                        // Prepend the prefix when the scanned code lacks it
                        if (!qrCode.startsWith(m_prefix)) {
                            // A code "abc" becomes m_prefix + "abc"; a code that already starts
                            // with m_prefix is left as is.
                            qrCode = m_prefix + qrCode;
                        }

                        // A null result means no activity matches the code, and an error dialog is
                        // shown instead.
                        FitnessActivity fitnessActivity = FitnessActivity.getFitnessActivity(qrCode);
                        if (fitnessActivity != null) {
                            // Whatever the matched activity's type, this opens the strength entry
                            // screen with the Strength_Equipment title. It also passes the
                            // normalized code as the video URL extra.
                            Intent intent =
                                    new Intent(this, EnterStrengthActivityActivity.class);
                            intent.putExtra("com.pelvidor.app.fitnessActivity", fitnessActivity.ordinal());
                            intent.putExtra("com.pelvidor.app.title",
                                    getString(R.string.Strength_Equipment));
                            intent.putExtra("com.pelvidor.app.videoUrl", qrCode);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.slide_left_in_animation,
                                    R.anim.slide_left_out_animation);
                        } else {
                            showQrCodeErrorMessage();
                        }
                    }
                }
            }
        }
    }

    private void showQrCodeErrorMessage() {
        // The tag check stops a second copy of the dialog from stacking on top of one already
        // showing.
        if (!ErrorMessageDialogFragment.isShowing(getSupportFragmentManager(),
                "QRCodeNotRecognized")) {
            String errorMessage =
                    getString(R.string.QR_Code_Not_Recognized);
            ErrorMessageDialogFragment.show(errorMessage,
                    getSupportFragmentManager(),
                    "QRCodeNotRecognized");
        }
    }

    private void handlePendingActivitiesRequested() {
        Intent intent = new Intent(this,
                PendingActivitiesActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleRecentActivitiesRequested() {
        Intent intent = new Intent(this,
                RecentActivitiesActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleStrengthActivitiesRequested() {
        // Each category handler sends the SubType ordinal and a title under the keys that
        // ActivityListActivity reads back.
        Intent intent = new Intent(AddActivityActivity.this,
                ActivityListActivity.class);
        intent.putExtra(ActivityListActivity.EXTRA_SUBTYPE,
                FitnessActivity.SubType.STRENGTH.ordinal());
        intent.putExtra(ActivityListActivity.EXTRA_TITLE,
                getString(R.string.Strength_Equipment));
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleSportsActivitiesRequested() {
        Intent intent = new Intent(AddActivityActivity.this,
                ActivityListActivity.class);
        intent.putExtra(ActivityListActivity.EXTRA_SUBTYPE,
                FitnessActivity.SubType.SPORTSANDFITNESS.ordinal());
        intent.putExtra(ActivityListActivity.EXTRA_TITLE,
                getString(R.string.sports_and_fitness));
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleCardioActivitiesRequested() {
        Intent intent = new Intent(AddActivityActivity.this,
                ActivityListActivity.class);
        intent.putExtra(ActivityListActivity.EXTRA_SUBTYPE,
                FitnessActivity.SubType.CARDIO.ordinal());
        intent.putExtra(ActivityListActivity.EXTRA_TITLE,
                getString(R.string.Cardio_Equipment));
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleBodyWeightActivitiesRequested() {
        Intent intent = new Intent(AddActivityActivity.this,
                ActivityListActivity.class);
        intent.putExtra(ActivityListActivity.EXTRA_SUBTYPE,
                FitnessActivity.SubType.BODYWEIGHT.ordinal());
        intent.putExtra(ActivityListActivity.EXTRA_TITLE,
                getString(R.string.Body_Weight_Exercises));
        startActivity(intent);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }

    private void handleScanQrCodeRequested() {
        Intent intent = new Intent(AddActivityActivity.this,
                ScanQrCodeActivity.class);
        // The request code comes back through onActivityResult, which stores the result for the
        // next onResume.
        startActivityForResult(intent, REQUEST_CODE_QRCODE);

        overridePendingTransition(R.anim.slide_left_in_animation, R.anim.slide_left_out_animation);
    }
}
