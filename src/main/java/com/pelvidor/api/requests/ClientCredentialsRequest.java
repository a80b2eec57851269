package com.pelvidor.api.requests;

import android.util.Base64;
import android.util.Log;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the "Client Credentials Authorization Grant" OAuth2
 * authorization flow.  Used to obtain an access token.
 */
public class ClientCredentialsRequest extends PrevaRequest {
	private static final String LOG_TAG = "ClientCredentialsRequest";

	private final AccessToken m_accessToken;
	private final String m_clientId;
	private final String m_clientSecret;
	private final String m_serverUrl;
	
	/**
	 * Constructor - creates an initialized ClientCredentialsRequest object.
	 * @param clientId The provider-assigned client identifier
	 * @param clientSecret The provider-assigned client secret
	 * @param serverUrl The URL of the OAuth2 token endpoint
	 */
	public ClientCredentialsRequest(String clientId, String clientSecret,
			String serverUrl) {
		m_clientId = clientId;
		m_clientSecret = clientSecret;
		m_serverUrl = serverUrl;
		// One token object is kept for the life of the request. Each successful response refills
		// it, so getAccessToken always returns this same instance.
		m_accessToken = new AccessToken();
	}
	
	/**
	 * Getter for the access token, a representation of all information
	 * returned by the client credentials request/response
	 * exchange with the server.
	 * @return See above.
	 */
	public AccessToken getAccessToken() {
		return m_accessToken;
	}
	
	@Override
	protected String getServerUrl() {
		return m_serverUrl;
	}

	@Override
	protected String getRequestBody() {
		return "grant_type=client_credentials";
	}

	@Override
	protected Map<String, String> getAdditionalHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("Authorization", "Basic " + 
				getBase64EncodedClientCredentials());
		headers.put("Accept", "application/json");
		headers.put("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		return headers;
	}

	@Override
	protected boolean handleServerResponse(int httpResponseCode,
			String responseBody) {
		boolean success = false;

		if (httpResponseCode == HttpURLConnection.HTTP_OK) {
			// Only 200 counts as success. Every other code is mapped to an error code and returns
			// false.
			success = parseSuccessResponse(responseBody);
			
		} else {
			parseErrorResponse(httpResponseCode, responseBody);
		}
		
		return success;
	}
	
	private boolean parseSuccessResponse(String responseBody) {
		boolean success = false;
		
		// Clearing first stops fields from an earlier response from surviving a response that
		// lacks them.
		m_accessToken.clear();
		m_accessToken.importFromJson(responseBody);
		
		if (m_accessToken.isValid()) {
			success = true;
		} else {
			Log.e(LOG_TAG, "Invalid access token");
			setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
		}
		
		return success;
	}
	
	private void parseErrorResponse(int httpResponseCode,
			String responseBody) {
		// 401 means the server rejected the client id or secret. Any other failure is UNSPECIFIED.
		if (httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			Log.e(LOG_TAG, "Invalid client credentials");
			setErrorCode(ErrorCode.INVALID_CLIENT_CREDENTIALS);
		} else {
			setErrorCode(ErrorCode.UNSPECIFIED);
		}
	}
	
	/**
	 * Builds the HTTP Basic credential "id:secret" in Base64; for example, "id" and "secret" give
	 * "aWQ6c2VjcmV0". Base64.NO_WRAP keeps the whole value on one line, with no line break inside
	 * the header value.
	 */
	private String getBase64EncodedClientCredentials() {
		String clientCredentials = m_clientId + ":" + m_clientSecret;
		
		return Base64.encodeToString(clientCredentials.getBytes(),
				Base64.NO_WRAP);
	}
}
