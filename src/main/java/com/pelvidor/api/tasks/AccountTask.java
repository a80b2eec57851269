package com.pelvidor.api.tasks;

import android.os.AsyncTask;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.requests.RefreshTokenRequest;
import com.pelvidor.api.requests.RequestFactory;

import java.util.UUID;

/**
 * Base class for asynchronous account-related operations that communicate with the Preva server.
 */
public class AccountTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The access token for the resource owner password credential.
	 */
	protected static AccessToken m_passwordAccessToken = new AccessToken();
	
	/**
	 * The access token for the client credential.
	 */
	protected static AccessToken m_clientCredentialsAccessToken = new AccessToken();

	/**
	 * Initializes and returns a new instance.
	 */
	public AccountTask() {
		// AsyncTask's constructor runs first, then every field gets a known starting value.
		super();
		
		m_callback = null;
		m_accountData = null;
		m_requestFactory = null;
		// The code stays UNSPECIFIED when a subclass ends doInBackground without setting one, for
		// example when the password token is not valid. A callback never sees SUCCESS by default.
		m_errorCode = ErrorCode.UNSPECIFIED;
		// Each instance gets a random UUID, so one callback can tell apart several tasks it has
		// started.
		m_id = UUID.randomUUID();
	}

	/**
	 * Returns the identifier of the instance of {@link AccountTask}. The identifier is guaranteed unique across instances of all subclasses of {@link AccountTask}. 
	 * 
	 * @return  the identifier of this {@link AccountTask} instance. Guaranteed not to be {@code null}.
	 */
	public UUID getId() {
		return m_id;
	}
	
	/**
	 * Sets the callback object that is notified when the operation has completed.
	 * 
	 * @param callback  the {@link AccountTaskCallback} object that is notified when the operation has completed. May be {@code null} to eliminate any previously set callbacks already registered.
	 */
	public void setCallback( AccountTaskCallback callback ) {
		m_callback = callback;
	}
	
	/**
	 * Returns the {@link ErrorCode} for the last operation.
	 * 
	 * @return	the {@link ErrorCode} for the last operation.
	 */
	public ErrorCode getLastErrorCode() {
		return m_errorCode;
	}

	/**
	 * Sets the {@link AccountData} object containing data associated with the current account.
	 * 
	 * @param   accountData  the {@link AccountData} object containing data associated with the current account. May be {@code null}.
	 */
	public void setAccountData( AccountData accountData ) {
		m_accountData = accountData;
	}
	
	/**
	 * Returns the {@link AccountData} object containing data associated with the current account.
	 * 
	 * @return	the {@link AccountData} object containing data associated with the current account. May be {@code null}.
	 */
	public AccountData getAccountData() {
		return m_accountData;
	}
	
	/**
	 * Sets the {@link RequestFactory} object used by the instance to create the request objects used to perform its operation.
	 * 
	 * @param	requestFactory the {@link RequestFactory} object used by the instance to create the request objects used to perform its operation. May be {@code null}.
	 */
	public void setRequestFactory( RequestFactory requestFactory ) {
		m_requestFactory = requestFactory;
	}
	
	/**
	 * Returns the {@link RequestFactory} object used by the instance to create the request objects used to perform its operation.
	 * 
	 * @return 	the {@link RequestFactory} object used by the instance to create the request objects used to perform its operation. May be {@code null}.
	 */
	public RequestFactory getRequestFactory() {
		return m_requestFactory;
	}
	
	/**
	 * Returns the {@link AccessToken} for the resource owner password credential.
	 * 
	 * @return	the {@link AccessToken} for the resource owner password credential.
	 */
	public static AccessToken getPasswordAccessToken() {
		return m_passwordAccessToken;
	}
	
	/**
	 * Restores the previously saved {@link AccessToken} for the resource owner password credential.
	 * 
	 * @param	accessToken the {@link AccessToken} that will be restored.
	 */
	public static void restorePasswordToken( AccessToken accessToken ) {
		// Both token fields are static, so this replaces the token for every task, including tasks
		// already running.
		m_passwordAccessToken = accessToken;
	}

	/**
	 * Runs on a background thread. The base task does no work, so a plain AccountTask reports
	 * UNSPECIFIED.
	 */
	protected Void doInBackground( Void... params ) {
		return null;
	}
	
	/**
	 * Runs on the UI thread after doInBackground returns. onCompleted runs first, so subclasses
	 * update account data before the callback is told. The callback is only called if one is set.
	 */
	protected void onPostExecute( Void result ) {
		onCompleted();
		
		if (m_callback != null) {
			m_callback.handleTaskCompleted( m_id, m_errorCode );
		}
	}
	
	/**
	 * Exposes subclasses an overridable {@link AccountTask#onPostExecute(Void)} hook for custom post-processing.
	 */
	protected void onCompleted() {
	}
	
	/**
	 * Updates the {@link ErrorCode} to and from subclasses.
	 *
	 * @param   errorCode  the {@link ErrorCode}.
	 */
	protected void setErrorCode( ErrorCode errorCode ) {
		m_errorCode = errorCode;
	}
	
	/**
	 * Requests a new access token for the resource owner password credential, updates the current token and the last error code.
	 */
	protected void refreshPasswordAccessToken() {
		// A request factory must be set before this runs. On success the shared static token is
		// replaced, so every later task uses the refreshed token. On failure the old token stays
		// and the request's error code becomes the last error code.
		RefreshTokenRequest refreshTokenRequest = getRequestFactory().getNewRefreshTokenRequest( m_passwordAccessToken );

		if (refreshTokenRequest.execute()) {
			setErrorCode( ErrorCode.SUCCESS );
			m_passwordAccessToken = refreshTokenRequest.getAccessToken();
		} else {
			setErrorCode( refreshTokenRequest.getLastErrorCode() );
		}
	}
	
	/**
	 * The callback that is notified when the operation has completed.
	 */
	private AccountTaskCallback m_callback;
	
	/**
	 * The {@link ErrorCode} for the last operation.
	 */
	private ErrorCode m_errorCode;
	
	/**
	 * The exerciser account data.
	 */
	private AccountData m_accountData;
	
	/**
	 * The {@link RequestFactory} object used by the instance to create the request objects required to perform its operation.
	 */
	private RequestFactory m_requestFactory;
	
	/**
	 * The identifier that uniquely identifies instances of {@link AccountTask} and its subclasses.
	 */
	private UUID m_id;
}
