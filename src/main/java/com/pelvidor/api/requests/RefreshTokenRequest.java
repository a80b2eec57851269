/*
 * Trades the refresh token held by an AccessToken for a new token. It posts a form-encoded refresh
 * grant, with the client ID and secret as HTTP Basic credentials. On a 200 the field is pointed at
 * a freshly parsed AccessToken instead of refilling the caller's object. The object passed to the
 * constructor is therefore left unchanged, and the new token has to be read through getAccessToken
 * after execute.
 */
package com.pelvidor.api.requests;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RefreshTokenRequest extends PrevaRequest {
    private static final String LOG_TAG = "RefreshTokenRequest";

    private final String m_clientId;
    private final String m_clientSecret;
    private final String m_serverUrl;
    private AccessToken m_accessToken;

    public RefreshTokenRequest (String clientId, String clientSecret, String serverUrl, AccessToken accessToken) {
        this.m_clientId = clientId;
        this.m_clientSecret = clientSecret;
        this.m_serverUrl = serverUrl;
        this.m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return this.m_accessToken;
    }

    @Override
    protected String getServerUrl() {
        return this.m_serverUrl;
    }

    @Override
    protected String getRequestBody() {
        // Uri.encode percent-encodes every character outside its unreserved set, so a refresh
        // token a/b+c is sent as a%2Fb%2Bc.
        return "grant_type=refresh_token&refresh_token=" + Uri.encode(this.m_accessToken.getRefreshToken());
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + getBase64EncodedClientCredentials());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {
        boolean result = false;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            result = parseSuccessResponse(body);
        } else {
            parseErrorResponse(responseCode, body);
        }

        return result;
    }

    private boolean parseSuccessResponse (String body) {
        boolean result = false;

        // The field is replaced before validity is checked. So even a token that fails isValid
        // becomes what getAccessToken returns, while the method still returns false.
        this.m_accessToken = new AccessToken();
        m_accessToken.importFromJson(body);

        if (m_accessToken.isValid()) {
            result = true;
        } else {
            Log.e(LOG_TAG, "Invalid access token");
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
        }

        return result;
    }

    private void parseErrorResponse(int responseCode, String body) {
        // A 400 maps to INVALID_ACCESS_TOKEN, meaning the refresh token was refused. A 401 maps to
        // INVALID_CLIENT_CREDENTIALS.
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Log.e(LOG_TAG, "Invalid client credentials");
            setErrorCode(ErrorCode.INVALID_CLIENT_CREDENTIALS);
        } else {
            setErrorCode(ErrorCode.UNSPECIFIED);
        }
    }

    private String getBase64EncodedClientCredentials() {
        String clientCredentials = this.m_clientId + ":" + this.m_clientSecret;
        // NO_WRAP keeps the whole value on one line, as a header needs.
        return Base64.encodeToString(clientCredentials.getBytes(), android.util.Base64.NO_WRAP);
    }
}
