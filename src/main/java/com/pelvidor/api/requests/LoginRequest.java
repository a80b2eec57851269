/*
 * Exchanges a username and password for an access token through a form-encoded password grant. The
 * client ID and secret are sent as HTTP Basic credentials. PrevaRequest.execute takes URL, headers
 * and body from the overrides here. handleServerResponse then sends a 200 to JSON parsing and any
 * other status to an error code. The AccessToken is created once in the constructor and refilled
 * in place, so a reference taken from getAccessToken before execute sees the new token afterwards.
 */
package com.pelvidor.api.requests;

import android.util.Base64;
import android.util.Log;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends PrevaRequest {
    private static final String LOG_TAG = "LoginRequest";

    private final String m_clientId;
    private final String m_clientSecret;
    private final String m_serverUrl;
    private final String m_username;
    private final String m_password;
    private final AccessToken m_accessToken;

    public LoginRequest(String clientId, String clientSecret, String serverUrl, String username, String password) {
        this.m_clientId = clientId;
        this.m_clientSecret = clientSecret;
        this.m_serverUrl = serverUrl;
        this.m_username = username;
        this.m_password = password;
        this.m_accessToken = new AccessToken();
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
        StringBuilder param = new StringBuilder();
        try {
            param.append("grant_type=password&");
            param.append("username=").append(URLEncoder.encode(m_username, "UTF-8"));
            param.append("&");
            param.append("password=").append(URLEncoder.encode(m_password, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // Ignore
        }
        return param.toString();
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + getBase64EncodedClientCredentials());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded;" + "charset=UTF-8");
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

    private boolean parseSuccessResponse(String body) {
        boolean result = false;

        m_accessToken.clear();
        m_accessToken.importFromJson(body);

        // A 200 whose JSON does not give a valid token still fails. The method then returns false
        // with INVALID_SERVER_RESPONSE_BODY.
        if (m_accessToken.isValid()) {
            result = true;
        } else {
            Log.e(LOG_TAG, "Invalid access token");
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
        }

        return result;
    }

    private void parseErrorResponse(int responseCode, String body) {
        // A 400 means the user credentials were refused, and a 401 means the client ID or secret
        // was rejected. Any other status gives UNSPECIFIED.
        if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            /* Email and/or password are incorrect */
            setErrorCode(ErrorCode.INVALID_USER_CREDENTIALS);
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            /* Client ID and/or Client Secret are invalid */
            Log.e(LOG_TAG, "Invalid client credentials");
            setErrorCode(ErrorCode.INVALID_CLIENT_CREDENTIALS);
        } else {
            setErrorCode(ErrorCode.UNSPECIFIED);
        }
    }

    private String getBase64EncodedClientCredentials() {
        String clientCredentials = this.m_clientId + ":" + this.m_clientSecret;
        // NO_WRAP keeps the whole value on one line, as a header needs. For example, "id:secret"
        // encodes to "aWQ6c2VjcmV0".
        return Base64.encodeToString(clientCredentials.getBytes(), android.util.Base64.NO_WRAP);
    }
}
