package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.requests.ClientCredentialsRequest;
import com.pelvidor.api.requests.CreateAccountRequest;
import com.pelvidor.api.validators.CreateAccountValidator;

/**
 * Validates the exerciser and password, gets a client credentials token, then creates the account.
 * Each step runs only if the previous one left SUCCESS.
 */
public class CreateAccountTask extends AccountTask {

	/**
	 * The password.
	 */
	private final String m_password;

	/**
	 * The {@link Exerciser} for the account.
	 */
	private Exerciser m_exerciser;
	
	/**
	 * {@code true} if the account was successfully created; otherwise, {@code false}.
	 */
	private boolean m_createAccountSuccessful;

	/**
	 * Initializes and returns a new instance of {@link CreateAccountTask}.
	 *
	 * @param exerciser  the {@link Exerciser} for the account.
	 * @param password   the password.
	 */
	public CreateAccountTask( Exerciser exerciser, String password ) {
		super();

		m_exerciser = exerciser;
		m_password = password;
		m_createAccountSuccessful = false;
	}
	
	protected Void doInBackground( Void... params ) {
		// Step 1 - Validate parameters
		
		validateParameters();
		
		if (getLastErrorCode() == ErrorCode.SUCCESS) { // Parameters are valid
			// Step 2 - Retrieve client credentials access token
			
			getAccessToken();
			
			if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was retrieved
				// Step 3 - Create the user account
				
				createAccount();
			}
		}
		
		return null;
	}
	
	protected void onCompleted() {
		if (m_createAccountSuccessful) {
			// Update the account data

			AccountData accountData = getAccountData();
			
			// Here m_exerciser holds the exerciser returned by the create request, not the one
			// passed to the constructor.
			accountData.setExerciser( m_exerciser );
		}
	}
	
	/**
	 * Validates the parameters.
	 */
	private void validateParameters() {
		CreateAccountValidator validator = new CreateAccountValidator();
		
		validator.setPassword( m_password );
		validator.setExerciser( m_exerciser );
		validator.validate();
		
		setErrorCode( validator.getErrorCode() );
	}
	
	/**
	 * Requests the client credentials access token.
	 */
	private void getAccessToken() {
		ClientCredentialsRequest clientCredentialsRequest = getRequestFactory().getNewClientCredentialsRequest();
		
		if (clientCredentialsRequest.execute()) {
			// This writes the static field, which replaces the client credentials token for every
			// task.
			m_clientCredentialsAccessToken = clientCredentialsRequest.getAccessToken();
			
			setErrorCode( ErrorCode.SUCCESS );
		} else {
			setErrorCode( clientCredentialsRequest.getLastErrorCode() );
		}
	}

	/**
	 * Sends a request to create a new Preva account.
	 */
	private void createAccount() {
		CreateAccountRequest createAccountRequest = getRequestFactory().getNewCreateAccountRequest( m_clientCredentialsAccessToken, m_exerciser, m_password );

		if (createAccountRequest.execute()) {
			// onCompleted checks this flag, not the error code, to decide whether to update
			// account data.
			m_createAccountSuccessful = true;

			setErrorCode( ErrorCode.SUCCESS );
			
			m_exerciser = createAccountRequest.getExerciser();
		} else {
			setErrorCode( createAccountRequest.getLastErrorCode() );
		}
	}	
}
