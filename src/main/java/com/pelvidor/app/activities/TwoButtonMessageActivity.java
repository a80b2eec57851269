/*
 * Hosts one two-button dialog built from string resource ids in the launching intent, then either
 * starts an optional destination intent or simply closes. Missing ids fall back to a default
 * title, an empty message and default button labels. The positive button always goes to the
 * destination. The negative button and cancellation go back, unless EXTRA_FORCE_TO_DESTINATION is
 * true, in which case they also go to the destination. Every path finishes the activity without a
 * transition animation.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvidor.app.R;
import com.pelvidor.app.fragments.TwoButtonMessageDialogFragment;
import com.pelvidor.app.views.TwoButtonMessageView;

public class TwoButtonMessageActivity extends FragmentActivity implements TwoButtonMessageDialogFragment.OnClickListener {

    public static final String EXTRA_MESSAGE_TITLE_ID = "com.pelvidor.app.messageTitleId";
    public static final String EXTRA_MESSAGE_TEXT_ID = "com.pelvidor.app.messageTextId";
    public static final String EXTRA_POSITIVE_BUTTON_TEXT_ID = "com.pelvidor.app.positiveButtonTextId";
    public static final String EXTRA_NEGATIVE_BUTTON_TEXT_ID = "com.pelvidor.app.negativeButtonTextId";

    /**
     * Key of a parcelable Intent to start. When it is absent, going to the destination just closes
     * this activity.
     */
    public static final String EXTRA_DESTINATION_INTENT = "com.pelvidor.app.extraIntent";
    public static final String EXTRA_FORCE_TO_DESTINATION = "com.pelvidor.app.forceToDestination";

    private TwoButtonMessageView m_twoButtonMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_twoButtonMessageView = TwoButtonMessageView.getInstance(this);
        setContentView(m_twoButtonMessageView);

        // Each id must name a string resource, because getString throws
        // Resources.NotFoundException for an unknown id.
        int titleId = getIntent().getIntExtra(EXTRA_MESSAGE_TITLE_ID, R.string.Preva);
        int messageId = getIntent().getIntExtra(EXTRA_MESSAGE_TEXT_ID, R.string.empty_string);

        int posTextId = getIntent().getIntExtra(EXTRA_POSITIVE_BUTTON_TEXT_ID, R.string.View);
        int negTextId = getIntent().getIntExtra(EXTRA_NEGATIVE_BUTTON_TEXT_ID, R.string.Close);

        showTwoButtonMessageDialog(getString(titleId), getString(messageId), getString(posTextId), getString(negTextId));
    }

    @Override
    public void onPositiveButtonClicked() {
        goToDestination();
    }

    @Override
    public void onNegativeButtonClicked() {
        if(getIntent().getBooleanExtra(EXTRA_FORCE_TO_DESTINATION, false)) {
            goToDestination();
        }
        else {
            goBack();
        }
    }

    @Override
    public void onCanceled() {
        if(getIntent().getBooleanExtra(EXTRA_FORCE_TO_DESTINATION, false)) {
            goToDestination();
        }
        else {
            goBack();
        }
    }

    private void showTwoButtonMessageDialog(String title, String message, String posButtonText, String negButtonText) {
        Bundle args = new Bundle();
        // These argument keys have to match the ones TwoButtonMessageDialogFragment reads.
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positiveKeyText", posButtonText);
        args.putString("negativeKeyText", negButtonText);
        args.putBoolean("canceledOnTouchOutside", false);

        TwoButtonMessageDialogFragment twoButtonMessage = new TwoButtonMessageDialogFragment();
        twoButtonMessage.setArguments(args);

        twoButtonMessage.show(getSupportFragmentManager(), "twoButtonMessage");
    }

    private void goToDestination() {
        // A missing extra gives null, so nothing is started, but the activity still finishes
        // below.
        Intent destinationIntent = getIntent().getParcelableExtra(EXTRA_DESTINATION_INTENT);
        if(destinationIntent != null)
        {
            startActivity(destinationIntent);
        }
        // Passing zero for both animations makes the switch instant; goBack does the same before
        // finishing.
        overridePendingTransition(0, 0);
        finish();
    }

    private void goBack() {
        overridePendingTransition(0, 0);
        finish();
    }
}
