/*
 * Signs the user in through the shared AccountManager and, once sign-in succeeds, retrieves
 * fitness progress before opening StatusActivity. It also sends password-reset requests entered in
 * a dialog. Each request returns a task id, which is kept in m_pendingRequestId. Only events
 * carrying that id are acted on, and the field is cleared or replaced as each step finishes. The
 * listener is registered only while the screen is resumed. Events that completed in between are
 * replayed from the manager's recorded events. The id, the view state and the reset email are
 * carried across recreation in the saved-instance bundle.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.validators.PasswordResetValidator;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ForgotPasswordDialogFragment;
import com.pelvidor.app.fragments.SimpleMessageDialogFragment;
import com.pelvidor.app.views.LoginView;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity that allows the user to log in. Shows a prompt dialog to reset the password too.
 *
 */
public class LoginActivity extends SherlockFragmentActivity
implements AccountEventListener, ErrorMessageDialogFragment.OnClickListener, SimpleMessageDialogFragment.OnClickListener, ForgotPasswordDialogFragment.OnClickListener {
	private LoginView m_loginView;
	/**
	 * Task id of the request this screen is waiting on, or null when none is tracked; null is also
	 * what lets doSignIn start a new sign-in.
	 */
	private UUID m_pendingRequestId;
	/**
	 * Address of the last reset request that passed validation; it is substituted into the "email
	 * not recognized" message.
	 */
	private String m_forgotPasswordEmail;

	/**
	 * Instance State Keys
	 */
	private static final String BUNDLE_PENDING_REQUEST_KEY = "PendingRequest";
	/**
	 * This key and the next are written only together with the pending-request key, so onCreate
	 * reads them only when that key is present.
	 */
	private static final String BUNDLE_VIEW_STATE_KEY = "ViewState";
	private static final String BUNDLE_FORGOT_PASSWORD_EMAIL_KEY = "ForgotPasswordEmail";

    /*
     *
     * Activity lifecycle.
     *
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        m_loginView = LoginView.getInstance(this);
        // The starting state; a restored pending request below replaces it with the saved one.
        m_loginView.setViewState(LoginView.ViewState.FORM);
        m_loginView.setViewListener(new LoginView.ViewListener() {
			@Override
			public void onSignInRequested(String email, String password) {
				doSignIn(email, password);
			}

			@Override
			public void onPasswordResetRequested() {
				showForgotPasswordInputDialog();
			}
		});
        setContentView(m_loginView);

        // Adjust the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A request still pending when the screen was recreated is followed again; its result
        // arrives through processMissedAccountEvents or the listener.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_PENDING_REQUEST_KEY)) {
            m_pendingRequestId = UUID.fromString(savedInstanceState.getString(BUNDLE_PENDING_REQUEST_KEY));
            // The name was written by onSaveInstanceState from getViewState().name(), so valueOf
            // finds a matching constant.
            m_loginView.setViewState(LoginView.ViewState.valueOf(savedInstanceState.getString(BUNDLE_VIEW_STATE_KEY)));
            m_forgotPasswordEmail = savedInstanceState.getString(BUNDLE_FORGOT_PASSWORD_EMAIL_KEY);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// No items are added; returning true still lets the menu be displayed.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

        AccountManager accountManager = AccountManager.getInstance();
        // Registration lasts only while resumed; the replay call right after picks up any tracked
        // task that finished while the listener was removed.
        accountManager.addListener(this);

        processMissedAccountEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.removeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved when no request is pending, so a recreated screen then starts in the
		// plain form state.
		if (m_pendingRequestId != null) {
			outState.putString(BUNDLE_PENDING_REQUEST_KEY, m_pendingRequestId.toString());
			outState.putString(BUNDLE_VIEW_STATE_KEY, m_loginView.getViewState().name());
			outState.putString(BUNDLE_FORGOT_PASSWORD_EMAIL_KEY, m_forgotPasswordEmail);
		}
	}

	/**
	 * Proceeds with sign in if there is no pending request.
	 * @param email User email.
	 * @param password User password.
	 */
	private void doSignIn(String email, String password) {
        // Repeated sign-in taps are ignored while any tracked request is in flight, including a
        // password reset.
        if (m_pendingRequestId == null) {
            AccountManager accountManager = AccountManager.getInstance();
            m_pendingRequestId = accountManager.signIn(email, password);
            // PROGRESS also makes onBackPressed ignore the back key until an event returns the
            // view to FORM.
            m_loginView.setViewState(LoginView.ViewState.PROGRESS);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen and still passes the item on to super.
		if (item.getItemId() == android.R.id.home) {
			// Return to the parent activity.
			finish();
		}
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// In any state other than FORM the back key does nothing, so the user cannot leave
		// mid-request.
		if (m_loginView.getViewState() == LoginView.ViewState.FORM) {
			super.onBackPressed();
		}
	}

	@Override
	public void processAccountEvent(AccountEvent event) {
        // Look for the task that we created.
        if (event.getTaskId().equals(m_pendingRequestId)) {
        	// Cleared before branching; the SIGNED_IN branch sets it again so the chained
        	// retrieval is tracked under a new id.
        	m_pendingRequestId = null;

        	AccountEvent.Type eventType = event.getType();
        	if (eventType == AccountEvent.Type.SIGN_IN_FAILED) {
        		// The Login failed. Reset the view state.
        		m_loginView.setViewState(LoginView.ViewState.FORM);
        		m_loginView.setFocus(LoginView.FocusTarget.EMAIL);
        		
        		ErrorCode errorCode = event.getErrorCode();
        		showLoginErrorMessage(errorCode);
        	} else if (eventType == AccountEvent.Type.SIGNED_IN) {
        		// Retrieve fitness progress.
        		AccountManager accountManager = AccountManager.getInstance();
        		// The view stays in PROGRESS; the RETRIEVED or FAILED event for this new id
        		// decides what happens next.
        		m_pendingRequestId = accountManager.retrieveFitnessProgress();
        	} else if (eventType == AccountEvent.Type.RETRIEVED_FITNESS_PROGRESS) {
                AccountManager accountManager = AccountManager.getInstance();
                // These five retrievals are started without tracking their ids, and the screen
                // moves on without waiting for their results.
                accountManager.retrievePerformedWorkouts();
                accountManager.retrieveWeeklyFitnessGoals();
                accountManager.retrievePointAwards();
                accountManager.retrieveBadgeAwards();
                accountManager.retrieveBadges();
        		
        		Intent intent = new Intent(this, StatusActivity.class);
        		startActivity(intent);
        		// Finishing removes the login screen from the back stack once StatusActivity is
        		// started.
        		finish();
        	} else if (eventType == AccountEvent.Type.RETRIEVE_FITNESS_PROGRESS_FAILED) {
        		AccountManager accountManager = AccountManager.getInstance();
        		// The partially completed login is undone, so the user is signed out and returned
        		// to the form with an error.
        		accountManager.signOut();
        		
        		m_loginView.setViewState(LoginView.ViewState.FORM);
        		m_loginView.setFocus(LoginView.FocusTarget.EMAIL);

        		ErrorCode errorCode = event.getErrorCode();
        		showLoginErrorMessage(errorCode);
        	} else if (eventType == AccountEvent.Type.PASSWORD_RESET_REQUESTED) {
        		// Ask user to follow instructions on email to reset the password.
				Bundle args = new Bundle();
				args.putString("title", getString(R.string.Forgot_Password));
				args.putString("message", getString(R.string.Please_check_your_email_for_instructions));
				SimpleMessageDialogFragment fragment = new SimpleMessageDialogFragment();
				fragment.setArguments(args);
				fragment.show(getSupportFragmentManager(), "simpleMessage");
        	} else if (eventType == AccountEvent.Type.PASSWORD_RESET_REQUEST_FAILED) {
        		ErrorCode errorCode = event.getErrorCode();
        		showForgotPasswordErrorMessage(errorCode);
        	}
        }
	}

	/**
	 * Process any registered event that we may not have processed because this activity was
	 * paused.
	 */
    private void processMissedAccountEvents() {
        // Only a tracked task that the manager reports as COMPLETED is replayed; otherwise its
        // events are still expected through the listener.
        if (m_pendingRequestId != null) {
            AccountManager accountManager = AccountManager.getInstance();
            TaskState state = accountManager.getTaskState(m_pendingRequestId);
            if (state == TaskState.COMPLETED) {
                // Simulate each event.
                List<AccountEvent> events = accountManager.getGeneratedEvents(m_pendingRequestId);
                // A replayed SIGNED_IN event replaces m_pendingRequestId, so later events in this
                // list for the old id no longer match and are skipped.
                for (AccountEvent event : events) {
                    processAccountEvent(event);
                }
            }
        }
    }
	
    /**
     * Show the appropriate error message depending on the error code.
     * @param errorCode Error code.
     */
    private void showLoginErrorMessage(ErrorCode errorCode) {
    	String message;
    	// errorCode must be non-null, because switching on a null enum throws
    	// NullPointerException.
    	switch (errorCode) {
    	case INVALID_USER_CREDENTIALS:
    		message = getString(R.string.email_address_and_password_not_recognized_try_again);
    		break;
    	case UNKNOWN_HOST:
    		// Two resource strings are joined with ". " into one sentence pair.
    		message = getString(R.string.No_Connection) + ". " + getString(R.string.You_do_not_have_a_network_connection);
    		break;
    	default:
    		message = getString(R.string.There_was_an_error_authenticating);
    		break;
    	}
    	
    	ErrorMessageDialogFragment.show(message, getSupportFragmentManager(), "errorMessage");
    }
    
    private void showForgotPasswordErrorMessage(ErrorCode errorCode) {
    	String message;
    	switch (errorCode) {
    	case EMAIL_CANNOT_BE_EMPTY:
    	case EMAIL_FORMAT_INVALID:
    		message = getString(R.string.Please_enter_a_valid_email_address);
    		break;
    	case EMAIL_NOT_FOUND:
    		message = getString(R.string.email_address_was_not_recognized_by_preva);
    		// The stored email fills the format specifier in the resource. Only a validated
    		// address is ever stored, and a validation error never reaches this case.
    		message = String.format(message, m_forgotPasswordEmail);
    		break;
    	case UNKNOWN_HOST:
    		message = getString(R.string.password_reset_network_issues);
    		break;
    	default:
    		message = getString(R.string.There_was_an_error_communicating_with_the_Preva_servers);
    		break;
    	}
    	
    	ErrorMessageDialogFragment.show(message, getSupportFragmentManager(), "errorMessage");
    }
	
	/**
	 * Acknowledging an error needs no follow-up, because the failure branches already put the form
	 * back.
	 */
	@Override
	public void onErrorMessageDialogPositiveButtonClicked() {
	}

	/*
	 * ForgotPasswordDialog.
	 */
	private void showForgotPasswordInputDialog() {
		ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
		// The entered address comes back through onForgotPasswordResetButtonClicked.
		fragment.show(getSupportFragmentManager(), "forgotPassword");
	}
	
	@Override
	public void onForgotPasswordCancelButtonClicked() {
	}

	@Override
	public void onForgotPasswordResetButtonClicked(String email) {
		// Validate the email before continuing.
		PasswordResetValidator validator = new PasswordResetValidator();
		validator.setEmail(email);
		// Validation is done locally; a failure sends no request and reuses the same error-message
		// mapping as server failures.
		if (validator.validate()) {
			m_forgotPasswordEmail = email;
			Locale locale = Locale.getDefault();
			AccountManager accountManager = AccountManager.getInstance();
			// The default locale's string form, such as en_US, is sent along with the email. The
			// view state is left unchanged, so the form stays usable while the reset is pending.
			m_pendingRequestId = accountManager.createPasswordResetRequest(email, locale.toString());
		} else {
			ErrorCode errorCode = validator.getErrorCode();
			showForgotPasswordErrorMessage(errorCode);
		}
	}

	/*
	 * SimpleMessageDialog.
	 */
	@Override
	public void onSimpleMessageDialogPositiveButtonClicked() {
	}

	@Override
	public void onSimpleMessageDialogCanceled() {
	}
}
