package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.requests.GetExerciserRequest;
import com.pelvidor.api.requests.LoginRequest;

/**
 * An asynchronous operation that communicates with the Preva server to log into the Preva fitness site using the specified credentials.
 */
public class LoginTask extends AccountTask {
	
	/**
	 * The username.
	 */
	private final String m_username;
	
	/**
	 * The password.
	 */
	private final String m_password;

	/**
	 * The {@link Exerciser} for the account.
	 */
	private Exerciser m_exerciser;
	
	/**
	 * A value indicating whether the login operation was successful.
	 */
	private boolean m_loginSuccessful;
	
	/**
	 * Initializes and returns a new instance.
	 * 
	 * @param username The username.
	 * @param password The password.
	 */
	public LoginTask( String username, String password ) {
		super();
		
		m_username = username;
		m_password = password;
		m_exerciser = null;
		m_loginSuccessful = false;
	}
	
	/**
	 * The exerciser is fetched only after the login token is stored, because the get request is
	 * built from that token.
	 */
	protected Void doInBackground( Void... params ) {
		// Step 1 - Get access token for resource owner password credential
		
		getAccessToken();
		
		if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was retrieved
			// Step 2 - Get exerciser
			
			getExerciser();
		}
	
		return null;
	}
	
	protected void onCompleted() {
		// Nothing changes unless both steps succeeded. Reset clears data from any previous account
		// before the new exerciser is set.
		if (m_loginSuccessful) {
			AccountData accountData = getAccountData();
			
			accountData.reset();			
			accountData.setExerciser( m_exerciser );
		}
	}
	
	/**
	 * Sends a request to log into the Preva fitness site with the specified user name and password.
	 */
	private void getAccessToken() {
		LoginRequest loginRequest = getRequestFactory().getNewLoginRequest( m_username, m_password );
		
		if (loginRequest.execute()) {
			// The login token becomes the shared password token for all later tasks, even if
			// fetching the exerciser then fails.
			m_passwordAccessToken = loginRequest.getAccessToken();
			
			setErrorCode( ErrorCode.SUCCESS );
		} else {
			setErrorCode( loginRequest.getLastErrorCode() );
		}
	}
	
	/**
	 * Sends a request to get exerciser information.
	 */
	private void getExerciser() {
		GetExerciserRequest getExerciserRequest = getRequestFactory().getNewGetExerciserRequest( m_passwordAccessToken );
		
		if (getExerciserRequest.execute()) {
			// Login counts as successful only once the exerciser has been fetched.
			m_loginSuccessful = true;
			
			setErrorCode( ErrorCode.SUCCESS );
			
			m_exerciser = getExerciserRequest.getExerciser();
		} else {
			setErrorCode( getExerciserRequest.getLastErrorCode() );
		}
	}
}
