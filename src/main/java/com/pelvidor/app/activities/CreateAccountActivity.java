package com.pelvidor.app.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.validators.CreateAccountValidator;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.DatePickerDialogFragment;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.utils.KeyboardUtils;
import com.pelvidor.app.views.CreateAccountView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Flow runs FORM, then TERMS, then PROGRESS. The account is created and then signed in, and one
 * request id tracks both steps.
 */
public class CreateAccountActivity extends SherlockFragmentActivity implements AccountEventListener, DatePickerDialog.OnDateSetListener, ErrorMessageDialogFragment.OnClickListener {
	private CreateAccountView m_createAccountView;
	private UUID m_pendingRequestId;
	private Exerciser m_exerciser;
	private GregorianCalendar m_birthdate;
	private String m_password;
	private String m_passwordConfirmation;
	private ErrorCode m_errorCode;
	private boolean m_signInFailed;
	private boolean m_termsOfUseAccepted;
	
	/**
	 * Instance State Keys
	 */
	private static final String BUNDLE_BIRTH_MONTH_KEY = "BirthMonth";
	private static final String BUNDLE_BIRTH_YEAR_KEY = "BirthYear";
	private static final String BUNDLE_BIRTH_DAY_KEY = "BirthDay";
	private static final String BUNDLE_EMAIL_KEY = "Email";
	private static final String BUNDLE_PASSWORD_KEY = "Password";
	private static final String BUNDLE_CONFIRM_PASSWORD_KEY = "ConfirmPassword";
	private static final String BUNDLE_DISPLAY_NAME_KEY = "DisplayName";
	private static final String BUNDLE_MEASUREMENT_SYSTEM_KEY = "MeasurementSystem";
	private static final String BUNDLE_PENDING_REQUEST_KEY = "PendingRequest";
	private static final String BUNDLE_VIEW_STATE_KEY = "ViewState";
	private static final String BUNDLE_ERROR_CODE_KEY = "ErrorCode";
	private static final String BUNDLE_SIGN_IN_FAILED_KEY = "SignInFailed";
	private static final String BUNDLE_TERMS_OF_USE_ACCEPTED_KEY = "TermsOfUseAccepted";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_createAccountView = CreateAccountView.getInstance(this);
		m_createAccountView.setViewListener(new CreateAccountView.ViewListener() {
			@Override
			public void onTermsOfUseAccepted() {
				handleTermsOfUseAccepted();
			}
			
			@Override
			public void onCreateAccountRequested() {
				handleCreateAccountRequested();
			}
			
			@Override
			public void onBirthdatePickerRequested() {
				showDateDialog();
			}
		});
		setContentView(m_createAccountView);

		// Set control defaults.
		m_signInFailed = false;
		m_termsOfUseAccepted = false;
		initializeBirthdate();
		initializeActionBar();
		setViewState(CreateAccountView.ViewState.FORM);
		
		// Restore state after the initial defaults have been set.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register for account state notifications.
		final AccountManager accountManager = AccountManager.getInstance();
		accountManager.addListener(this);
		processMissedAccountEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister for account state notifications.
		final AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the pending entry state.
		saveState(outState);
	}
	
	private void saveState(Bundle bundle) {
		// Capture the pending entry state.
		String email = m_createAccountView.getEmail();
		String password = m_createAccountView.getPassword();
		String displayName = m_createAccountView.getDisplayName();
		String passwordConfirmation = m_createAccountView.getPasswordConfirmation();
		// restoreState parses this with valueOf, which needs the constant's name. This works only
		// while toString returns that name.
		String measurementSystem = m_createAccountView.getMeasurementSystem().toString();

		// Save non-empty fields.
		if (!email.isEmpty()) {
			bundle.putString(BUNDLE_EMAIL_KEY, email);
		}
		if (!password.isEmpty()) {
			bundle.putString(BUNDLE_PASSWORD_KEY, password);
		}
		if (!displayName.isEmpty()) {
			bundle.putString(BUNDLE_DISPLAY_NAME_KEY, displayName);
		}
		if (!measurementSystem.isEmpty()) {
			bundle.putString(BUNDLE_MEASUREMENT_SYSTEM_KEY, measurementSystem);
		}
		if (!passwordConfirmation.isEmpty()) {
			bundle.putString(BUNDLE_CONFIRM_PASSWORD_KEY, passwordConfirmation);
		}
		
		// The birthdate is always saved because restoreState reads it unconditionally. Months are
		// 0-based Calendar.MONTH values, the same form the GregorianCalendar constructor takes
		// back.
		bundle.putInt(BUNDLE_BIRTH_MONTH_KEY, m_birthdate.get(Calendar.MONTH));
		bundle.putInt(BUNDLE_BIRTH_YEAR_KEY, m_birthdate.get(Calendar.YEAR));
		bundle.putInt(BUNDLE_BIRTH_DAY_KEY, m_birthdate.get(Calendar.DAY_OF_MONTH));

		// The flow's state, so that a pending request is followed and a restored dialog acts as before.
		if (m_pendingRequestId != null) {
			bundle.putString(BUNDLE_PENDING_REQUEST_KEY, m_pendingRequestId.toString());
		}
		if (m_errorCode != null) {
			bundle.putString(BUNDLE_ERROR_CODE_KEY, m_errorCode.name());
		}
		bundle.putString(BUNDLE_VIEW_STATE_KEY, m_createAccountView.getViewState().name());
		bundle.putBoolean(BUNDLE_SIGN_IN_FAILED_KEY, m_signInFailed);
		bundle.putBoolean(BUNDLE_TERMS_OF_USE_ACCEPTED_KEY, m_termsOfUseAccepted);
	}
	
	private void restoreState(Bundle bundle) {
		
		// Restore the birthdate and any saved fields.
		
		int day = bundle.getInt(BUNDLE_BIRTH_DAY_KEY);
		int year = bundle.getInt(BUNDLE_BIRTH_YEAR_KEY);
		int month = bundle.getInt(BUNDLE_BIRTH_MONTH_KEY);
		setBirthdate(year, month, day);
		
		if (bundle.containsKey(BUNDLE_EMAIL_KEY)) {
			String email = bundle.getString(BUNDLE_EMAIL_KEY);
			m_createAccountView.setEmail(email);
		}
		if (bundle.containsKey(BUNDLE_PASSWORD_KEY)) {
			String password = bundle.getString(BUNDLE_PASSWORD_KEY);
			m_createAccountView.setPassword(password);
		}
		if (bundle.containsKey(BUNDLE_CONFIRM_PASSWORD_KEY)) {
			String passwordConfirmation = bundle.getString(BUNDLE_CONFIRM_PASSWORD_KEY);
			m_createAccountView.setPasswordConfirmation(passwordConfirmation);
		}
		if (bundle.containsKey(BUNDLE_DISPLAY_NAME_KEY)) {
			String displayName = bundle.getString(BUNDLE_DISPLAY_NAME_KEY);
			m_createAccountView.setDisplayName(displayName);
		}
		if (bundle.containsKey(BUNDLE_MEASUREMENT_SYSTEM_KEY)) {
			String measurementSystem = bundle.getString(BUNDLE_MEASUREMENT_SYSTEM_KEY);
			MeasurementSystem ms = MeasurementSystem.valueOf(measurementSystem);
			m_createAccountView.setMeasurementSystem(ms);
		}

		// Accepting the terms, and the sign-in that follows the creation, use the captured input.
		captureUserInput();
		if (bundle.containsKey(BUNDLE_PENDING_REQUEST_KEY)) {
			m_pendingRequestId = UUID.fromString(bundle.getString(BUNDLE_PENDING_REQUEST_KEY));
		}
		if (bundle.containsKey(BUNDLE_ERROR_CODE_KEY)) {
			m_errorCode = ErrorCode.valueOf(bundle.getString(BUNDLE_ERROR_CODE_KEY));
		}
		setViewState(CreateAccountView.ViewState.valueOf(bundle.getString(BUNDLE_VIEW_STATE_KEY)));
		m_signInFailed = bundle.getBoolean(BUNDLE_SIGN_IN_FAILED_KEY);
		m_termsOfUseAccepted = bundle.getBoolean(BUNDLE_TERMS_OF_USE_ACCEPTED_KEY);
	}
	
    private void captureUserInput() {
    	String email = m_createAccountView.getEmail();
    	String displayName = m_createAccountView.getDisplayName();
    	m_password = m_createAccountView.getPassword();
    	m_passwordConfirmation = m_createAccountView.getPasswordConfirmation();
    	MeasurementSystem measurementSystem = m_createAccountView.getMeasurementSystem();
    	
    	// Update the "pending" exerciser with this information.
    	m_exerciser = new Exerciser();
    	m_exerciser.setEmail(email);
    	m_exerciser.setDisplayName(displayName);
    	m_exerciser.setBirthdate(m_birthdate);
    	m_exerciser.setMeasurementSystem(measurementSystem);
    }
    
	private ErrorCode validate(Exerciser exerciser, String password, String passwordConfirmation) {
    	final CreateAccountValidator validator = new CreateAccountValidator();
    	validator.setExerciser(exerciser);
    	validator.setPassword(password);
    	validator.validate();
    	m_errorCode = validator.getErrorCode();

    	// Winkle in a password comparison here.
    	if ((m_errorCode == ErrorCode.SUCCESS) && !password.equals(passwordConfirmation)) {
    		m_errorCode = ErrorCode.PASSWORDS_DO_NOT_MATCH;
    	}
 	   
    	return m_errorCode;
    }

	
	/**
	 * Several codes share one message; any unlisted code gets the generic creation error.
	 */
	private void showErrorMessage(ErrorCode errorCode) {
		String message;
		
		// Display an alert associated with the error.
		switch (errorCode) {
			case EMAIL_CANNOT_BE_EMPTY:
			case EMAIL_FORMAT_INVALID:
				message = getString(R.string.Please_enter_a_valid_email_address);
				break;
			case EMAIL_ALREADY_EXISTS:
				message = getString(R.string.This_email_address_is_already_in_use);
				break;
			case PASSWORD_CANNOT_BE_EMPTY:
			case PASSWORD_LENGTH_INVALID:
				message = getString(R.string.Please_enter_a_password_between_8_and_32_characters_in_length);
				break;
			case PASSWORDS_DO_NOT_MATCH:
				message = getString(R.string.passwords_do_not_match_reenter_password);
				break;
			case DISPLAY_NAME_CANNOT_BE_EMPTY:
			case DISPLAY_NAME_LENGTH_INVALID:
				message = getString(R.string.Please_enter_a_display_name_between_1_and_10_characters_in_length);
				break;
			case EXERCISER_TOO_YOUNG:
				message = getString(R.string.You_must_be_at_least_13_years_old_to_create_an_account);
				break;
			case UNKNOWN_HOST:
				message = getString(R.string.error_communicating_with_preva_try_again_later);
				break;
				
			default:
				message = getString(R.string.There_was_an_error_creating_the_account);
				break;
		}
		
		ErrorMessageDialogFragment.show(message, getSupportFragmentManager(), "errorMessage");
	}
	
	/**
	 * Codes without a field, such as EXERCISER_TOO_YOUNG or UNKNOWN_HOST, leave focus unchanged.
	 */
	private void setFocus(ErrorCode errorCode) {
		// Set focus to the relevant field.
		switch (errorCode) {
			case EMAIL_CANNOT_BE_EMPTY:
			case EMAIL_FORMAT_INVALID:
			case EMAIL_ALREADY_EXISTS:
				m_createAccountView.setFocus(CreateAccountView.FocusTarget.EMAIL);
				break;
			case PASSWORD_CANNOT_BE_EMPTY:
			case PASSWORD_LENGTH_INVALID:
			case PASSWORDS_DO_NOT_MATCH:
				m_createAccountView.setFocus(CreateAccountView.FocusTarget.PASSWORD);
				break;
			case DISPLAY_NAME_CANNOT_BE_EMPTY:
			case DISPLAY_NAME_LENGTH_INVALID:
				m_createAccountView.setFocus(CreateAccountView.FocusTarget.DISPLAY_NAME);
				break;
			default:
				break;
		}
	}

	@Override 
	public void onErrorMessageDialogPositiveButtonClicked() {
		// After SIGN_IN_FAILED the account already exists, so dismissing the dialog closes the
		// screen instead of returning to the form.
		if (m_signInFailed) {
			finish();
		}
		else {
			// Set focus to the field that caused the error.
			setFocus(m_errorCode);
		}
	}

	/**
	 * Create the Account. The progress view is shown while the request is pending.
	 */
    private void attemptCreateAccount() {
    	// Switch to the progress view before the "create" call is made.
    	setViewState(CreateAccountView.ViewState.PROGRESS);
    	final AccountManager accountManager = AccountManager.getInstance();
    	m_pendingRequestId = accountManager.createAccount(m_exerciser, m_password);
    }

    private void setViewState(CreateAccountView.ViewState viewState) {
		if (viewState == CreateAccountView.ViewState.TERMS) {
			getSupportActionBar().setTitle(R.string.Terms_of_Use);
		}
		else if (viewState == CreateAccountView.ViewState.FORM) {
			getSupportActionBar().setTitle(R.string.Create_Account);
		}
		m_createAccountView.setViewState(viewState);
	}

    private void handleCreateAccountRequested() {
    	// Capture user input.
    	captureUserInput();

    	// Validate the account information.
    	ErrorCode errorCode = validate(m_exerciser, m_password, m_passwordConfirmation);

    	if (errorCode == ErrorCode.SUCCESS) {
    		KeyboardUtils.hideSoftKeyboard(this);
    		// Sign up now unless the terms of use are yet to be accepted.
    		if (m_termsOfUseAccepted) {
    			attemptCreateAccount();
    		}
    		else {
    			// Show the terms of use.
    			setViewState(CreateAccountView.ViewState.TERMS);
    		}
    	}
    	else {
    		showErrorMessage(errorCode);
    	}
    }

    /**
     * Submits the input captured by the last successful validation, without validating it again.
     */
    private void handleTermsOfUseAccepted() {
    	m_termsOfUseAccepted = true;
    	attemptCreateAccount();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		// Handle the back navigation action. Back tracks through the view
		// states.
		if (item.getItemId() == android.R.id.home) {
			// In PROGRESS neither branch runs; the press is consumed and nothing changes.
			if (m_createAccountView.getViewState() == CreateAccountView.ViewState.TERMS) {
				// Back up to the form.
				setViewState(CreateAccountView.ViewState.FORM);
			}
			else if (m_createAccountView.getViewState() == CreateAccountView.ViewState.FORM) {
				// Finish the activity.
				finish();
			}

			consumed = true;
		}

		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onBackPressed() {
		// In PROGRESS the press is ignored, so the pending request cannot be abandoned this way.
		if (m_createAccountView.getViewState() == CreateAccountView.ViewState.TERMS) {
			// Back up to the form.
			setViewState(CreateAccountView.ViewState.FORM);
		}
		else if (m_createAccountView.getViewState() == CreateAccountView.ViewState.FORM) {
			// Finish the activity.
			super.onBackPressed();
		}
	}

	/**
	 * Handles the account events associated with the account creation and sign
	 * in processes.
	 * 
	 * @param event
	 *            The account state event.
	 */
	@Override
	public void processAccountEvent(AccountEvent event) {
		// Determine whether this is an account task start request.
		if (event.getTaskId().equals(m_pendingRequestId)) {
			m_pendingRequestId = null;

			final AccountEvent.Type eventType = event.getType();
			if (eventType == AccountEvent.Type.ACCOUNT_CREATION_FAILED) {
				// Account creation failed. Display an error.
				setViewState(CreateAccountView.ViewState.FORM);
				// Storing the server's code lets dialog dismissal focus the offending field, e.g.
				// EMAIL_ALREADY_EXISTS focuses the email field.
				m_errorCode = event.getErrorCode();
				showErrorMessage(m_errorCode);
			}
			else if (eventType == AccountEvent.Type.ACCOUNT_CREATED) {
				// Account was successfully created. Sign in with the new
				// credentials.
				AccountManager accountManager = AccountManager.getInstance();
				// Reusing m_pendingRequestId sends the sign-in result through the same filter as
				// the create result. It relies on m_exerciser and m_password still holding the
				// captured input.
				m_pendingRequestId = accountManager.signIn(m_exerciser.getEmail(), m_password);
			}
			else if (eventType == AccountEvent.Type.SIGN_IN_FAILED) {
				// Something has gone wrong.
				m_signInFailed = true;
				String message = getString(R.string.There_was_an_error_authenticating_after_account_creation);
				ErrorMessageDialogFragment.show(message, getSupportFragmentManager(), "errorMessage");
			}
			else if (eventType == AccountEvent.Type.SIGNED_IN) {
				// Launch the status activity.
				Intent intent = new Intent(this, StatusActivity.class);
				startActivity(intent);

				// Dismiss this activity.
				finish();
			}
		}
	}

	/**
	 * Following a suspend event, the state of each pending account task
	 * is queried. Tasks that have completed while the app is suspended
	 * will cause missed account events to be generated. This method
	 * validates that any such task state is represented in the UI.
	 */
	private void processMissedAccountEvents() {
		if ((m_pendingRequestId != null)) {
			// Determine if this task has completed.
			final AccountManager accountManager = AccountManager.getInstance();
			final TaskState taskState = accountManager.getTaskState(m_pendingRequestId);
			if (taskState == TaskState.COMPLETED) {

				// Retrieve any pending events and allow normal event
				// processing to complete any task-specific actions.
				final List<AccountEvent> events = accountManager.getGeneratedEvents(m_pendingRequestId);
				for (AccountEvent event : events) {
					processAccountEvent(event);
				}
			}
		}
	}

	private void initializeActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void initializeBirthdate() {
		// Set initial control defaults.
		m_birthdate = new GregorianCalendar();
	}
	
	private void showDateDialog() {
		// Show the date picker, passing the current birthdate.
		final DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		dialog.setArguments(getString(R.string.Date_of_Birth), m_birthdate);
		dialog.show(getSupportFragmentManager(), "datePicker");
	}
	
	private void setBirthdate(int year, int month, int day) {
		// Remember and set this date as the birthdate.
		m_birthdate = new GregorianCalendar(year, month, day);
		m_createAccountView.setBirthdate(m_birthdate);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		setBirthdate(year, month, day);
	}
}
