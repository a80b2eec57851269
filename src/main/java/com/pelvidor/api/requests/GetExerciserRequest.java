/*
 * Fetches an exerciser record with a bearer token and fills an Exerciser from the XML reply. The
 * request sends no body and uses PrevaRequest's default GET method. The Exerciser is created once
 * in the constructor and filled in place on a 200, so getExerciser returns the same object before
 * and after execute.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class GetExerciserRequest extends PrevaRequest {
	private final AccessToken m_accessToken;
	private final String m_serverUrl;
	private final Exerciser m_exerciser;
	
	public GetExerciserRequest(AccessToken accessToken, String serverUrl) {
		this.m_accessToken = accessToken;
		this.m_serverUrl = serverUrl;
		this.m_exerciser = new Exerciser();
	}
	
	public Exerciser getExerciser() {
		return this.m_exerciser;
	}

	@Override
	protected String getServerUrl() {
		return this.m_serverUrl;
	}

	@Override
	protected String getRequestBody() {
		/* GET requests do not have a body */
		return "";
	}

	@Override
	protected Map<String, String> getAdditionalHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + this.m_accessToken.getAccessToken());
		headers.put("Accept", "application/xml");
		return headers;
	}

	@Override
	protected boolean handleServerResponse(int responseCode,
			String responseBody) {
		boolean result = false;
		// Both 401 and 403 map to INVALID_ACCESS_TOKEN. Any other status except 200 gives
		// UNSPECIFIED.
		if(responseCode == HttpURLConnection.HTTP_OK) {
			result = true;
			m_exerciser.importFromXml(responseBody);
		} else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			/* Invalid or expired access token */
			setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
		} else {
			setErrorCode(ErrorCode.UNSPECIFIED);
		}
		return result;
	}

}
