package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelvidor.app.R;
import com.pelvidor.app.fragments.SimpleMessageDialogFragment;
import com.pelvidor.app.views.MessageView;

/**
 * Activity that displays a message dialog. When the dialog is dismissed, it leads the
 * user to the destination screen.
 * 
 * The destination intent and the title/message id resources can be specified using the
 * EXTRA_* constants.
 *
 */
public class MessageActivity extends FragmentActivity implements SimpleMessageDialogFragment.OnClickListener {
	public static final String EXTRA_MESSAGE_TITLE_ID = "com.pelvidor.app.messageTitleId";
	public static final String EXTRA_MESSAGE_TEXT_ID = "com.pelvidor.app.messageTextId";
	public static final String EXTRA_DESTINATION_INTENT = "com.pelvidor.app.extraIntent";
	public static final String EXTRA_FORCE_TO_DESTINATION = "com.pelvidor.app.forceToDestination";

	private MessageView m_messageView;
	
	/*
	 * Activity lifecycle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_messageView = MessageView.getInstance(this);
		setContentView(m_messageView);
		
		// Missing extras fall back to default resources, so getString always receives a resource
		// id.
		int titleId = getIntent().getIntExtra(EXTRA_MESSAGE_TITLE_ID, R.string.Preva);
		int messageId = getIntent().getIntExtra(EXTRA_MESSAGE_TEXT_ID, R.string.empty_string);
		
		// On recreation the fragment manager has restored the dialog already.
		if (savedInstanceState == null) {
			showSimpleMessageDialog(getString(titleId), getString(messageId));
		}
	}

	/*
	 * SimpleMessageDialog.Listener
	 */
	@Override
	public void onSimpleMessageDialogPositiveButtonClicked() {
		goToDestination();
	}

	@Override
	public void onSimpleMessageDialogCanceled() {
		// Check if we are forcing the destination intent or returning to our parent.
		boolean forceToDestination = getIntent().getBooleanExtra(EXTRA_FORCE_TO_DESTINATION, false);
		if (forceToDestination) {
			goToDestination();
		} else {
			// Return to our parent.
			goBack();
		}
	}
	
	private void showSimpleMessageDialog(String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		SimpleMessageDialogFragment fragment = new SimpleMessageDialogFragment();
		fragment.setArguments(args);
		fragment.show(getSupportFragmentManager(), "simpleMessage");
	}
	
	private void goToDestination() {
		Intent destinationIntent = getIntent().getParcelableExtra(EXTRA_DESTINATION_INTENT);
		// The destination is optional. Without it, this behaves like goBack.
		if (destinationIntent != null) {
			startActivity(destinationIntent);
		}
		// Zero resources suppress the transition animation.
		overridePendingTransition(0, 0);
		finish();
	}
	
	private void goBack() {
		overridePendingTransition(0, 0);
		finish();
	}
}
