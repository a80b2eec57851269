package com.pelvidor.api.tasks;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.requests.ClientCredentialsRequest;
import com.pelvidor.api.requests.PasswordResetRequest;
import com.pelvidor.api.validators.PasswordResetValidator;

/**
 * An asynchronous operation that resets the password for the Preva exerciser account identified by the specified e-mail address.
 */
public class PasswordResetTask extends AccountTask {

	/**
	 * The email address.
	 */
	private final String m_email;
	
	/**
	 * The locale.
	 */
	private final String m_locale;
	
	/**
	 * Initializes and returns a new instance of {@link PasswordResetTask}.
	 * 
	 * @param email the email address.
	 * @param locale the locale.
	 */
	public PasswordResetTask( String email, String locale ) {
		super();

		m_email = email;
		// Only the email is validated. The locale goes to the request as given.
		m_locale = locale;		
	}
	
	/**
	 * Each step runs only if the previous one left SUCCESS. An invalid email sends no request, and
	 * the validator's code is reported.
	 */
	protected Void doInBackground( Void... params ) {
		// Step 1 - Validate parameters
		
		validateParameters();
		
		if (getLastErrorCode() == ErrorCode.SUCCESS) { // Parameters are valid
			// Step 2 - Retrieve client credentials access token
			
			getAccessToken();
			
			if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was retrieved
				// Step 3 - Create password reset request
				
				createPasswordResetRequest();
			}
		}
		
		return null;
	}
	
	/**
	 * Validates the parameters.
	 */
	private void validateParameters() {
		PasswordResetValidator validator = new PasswordResetValidator();
		
		validator.setEmail( m_email );
		validator.validate();
		
		setErrorCode( validator.getErrorCode() );
	}
	
	/**
	 * Requests the client credentials access token.
	 */
	private void getAccessToken() {
		ClientCredentialsRequest clientCredentialsRequest = getRequestFactory().getNewClientCredentialsRequest();
		
		if (clientCredentialsRequest.execute()) {
			// This writes the static field shared with other tasks. The reset request below then
			// reads it.
			m_clientCredentialsAccessToken = clientCredentialsRequest.getAccessToken();
			
			setErrorCode( ErrorCode.SUCCESS );
		} else {
			setErrorCode( clientCredentialsRequest.getLastErrorCode() );
		}
	}
	
	/**
	 * Sends a request to reset the password for the account identified by the specified e-mail address
	 * and updates the last error code.
	 */
	private void createPasswordResetRequest() {
		// This uses the client credentials token, so the task does not depend on a valid password
		// token.
		PasswordResetRequest passwordResetRequest = getRequestFactory().getNewPasswordResetRequest( m_email, m_locale, m_clientCredentialsAccessToken );
		
		if (passwordResetRequest.execute()) {
			setErrorCode( ErrorCode.SUCCESS );
		} else {
			setErrorCode( passwordResetRequest.getLastErrorCode() );
		}
	}	
}
