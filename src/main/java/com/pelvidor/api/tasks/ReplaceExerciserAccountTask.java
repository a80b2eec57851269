package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.requests.GetExerciserRequest;
import com.pelvidor.api.requests.ReplaceExerciserAccountRequest;
import com.pelvidor.api.validators.ReplaceExerciserAccountValidator;

/**
 * An asynchronous operation that communicates with the Preva server to replace account data for an existing Preva exerciser.
 */
public class ReplaceExerciserAccountTask extends AccountTask {

	/**
	 * The {@link Exerciser} object to replace.
	 */
	private Exerciser m_exerciser;
	
	/**
	 * {@code true} if the account was successfully modified; otherwise, {@code false}.
	 */
	private boolean m_replaceAccountSuccessful;

	/**
	 * Initializes and returns a new instance of {@link ReplaceExerciserAccountTask}.
	 * 
	 * @param exerciser  the {@link Exerciser} object.
	 */	
	public ReplaceExerciserAccountTask( Exerciser exerciser ) {
		super();

		m_exerciser = exerciser;
		m_replaceAccountSuccessful = false;
	}
	
	/**
	 * Replace and get are each retried after a token refresh when the server reports
	 * INVALID_ACCESS_TOKEN. A single run can refresh the token up to twice.
	 */
	protected Void doInBackground( Void... params ) {
		if (m_passwordAccessToken.isValid()) {
			// Step 1 - Validate parameters
			
			validateParameters();
			
			if (getLastErrorCode() == ErrorCode.SUCCESS) { // Parameters are valid
				// Step 2 - Replace exerciser account
				
				replaceExerciserAccount();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Exerciser account was replaced
					// Step 3 - Get exerciser
					
					getExerciser();
					
					// Replace has already succeeded at this point, so a token failure here only
					// repeats the get.
					if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
						refreshPasswordAccessToken();
						
						if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
							getExerciser();
						}
					}
				} else if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
					refreshPasswordAccessToken();
					
					if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
						replaceExerciserAccount();
						
						if (getLastErrorCode() == ErrorCode.SUCCESS) { // Exerciser account was replaced
							// Step 3 - Get exerciser
							
							getExerciser();
							
							if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
								refreshPasswordAccessToken();
								
								if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
									getExerciser();
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}

	protected void onCompleted() {
		if (m_replaceAccountSuccessful) {
			// Update the account data

			AccountData accountData = getAccountData();
			
			// m_exerciser now holds the exerciser read back from the server, not the one passed
			// in.
			accountData.setExerciser( m_exerciser );
		}
	}	
	
	/**
	 * Sends a request to replace the account data for an existing Preva exerciser.
	 */
	private void replaceExerciserAccount() {
		ReplaceExerciserAccountRequest replaceExerciserAccountRequest = getRequestFactory().getNewReplaceExerciserAccountRequest( m_exerciser, m_passwordAccessToken );
		
		if (replaceExerciserAccountRequest.execute()) {
			setErrorCode( ErrorCode.SUCCESS );
		} else {
			setErrorCode( replaceExerciserAccountRequest.getLastErrorCode() );
		}
	}
	
	/**
	 * Sends a request to retrieve the account data for an existing Preva exerciser.
	 */
	private void getExerciser() {		
		GetExerciserRequest getExerciserRequest = getRequestFactory().getNewGetExerciserRequest( m_passwordAccessToken );
		
		if (getExerciserRequest.execute()) {
			// The flag is set only after the exerciser is read back. If replace succeeded but the
			// get failed, account data is not updated.
			m_replaceAccountSuccessful = true;
			
			setErrorCode( ErrorCode.SUCCESS );
			
			m_exerciser = getExerciserRequest.getExerciser();
		} else {
			setErrorCode( getExerciserRequest.getLastErrorCode() );
		}
	}	
	
	/**
	 * Validates the parameters.
	 */
	private void validateParameters() {
		ReplaceExerciserAccountValidator validator = new ReplaceExerciserAccountValidator();
		
		validator.setExerciser( m_exerciser );
		validator.validate();
		
		setErrorCode( validator.getErrorCode() );
	}
}
