/*
 * Holds an access token, a refresh token and an "expires_in" value, and converts them to and from
 * a flat JSON object with those three keys. The cleared state is two empty strings and 0, and both
 * the no-argument constructor and importFromJson start from it. isValid and hasRefreshToken test
 * only for non-empty strings. The class is Serializable so the state store can persist it as the
 * password token.
 */
package com.pelvidor.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken implements Serializable {
    private String m_accessToken;
    private String m_refreshToken;

    // Value of the "expires_in" field.  It is 0 after the token is cleared.
    private int m_expiration;

    /**
     * Reading and writing use the same three keys, so the output of toJson can be fed back to
     * importFromJson.
     */
    private static final String ACCESS_TOKEN_JSON_KEY = "access_token";
    private static final String REFRESH_TOKEN_JSON_KEY = "refresh_token";
    private static final String EXPIRES_IN_JSON_KEY = "expires_in";

    public AccessToken() {
        clear();
    }

    /**
     * The values are stored as given, and the strings must not be null because isValid and
     * hasRefreshToken call isEmpty on them.
     */
    public AccessToken(final String accessToken, final String refreshToken, final int expiration) {
        m_accessToken = accessToken;
        m_refreshToken = refreshToken;
        m_expiration = expiration;
    }

    public void clear() {
        m_accessToken = "";
        m_refreshToken = "";
        m_expiration = 0;
    }

    public boolean hasRefreshToken() {
        return !m_refreshToken.isEmpty();
    }

    public boolean isValid() {
        return !m_accessToken.isEmpty();
    }

    public void setAccessToken(final String token) {
        m_accessToken = token;
    }

    public void setRefreshToken(final String token) {
        m_refreshToken = token;
    }

    public void setExpiration(final int expiration) {
        m_expiration = expiration;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public String getRefreshToken() {
        return m_refreshToken;
    }

    // Value of the "expires_in" field.  It is 0 after the token is cleared.
    public int getExpiration() {
        return m_expiration;
    }

    /**
     * Fields missing from the JSON keep their cleared values. If parsing or a typed read throws,
     * the exception is printed and fields read before it keep their new values: a valid
     * access_token and refresh_token followed by a non-numeric expires_in leave both tokens set
     * and the expiration at 0.
     */
    public void importFromJson(final String json) {
        clear();

        try {
            final JSONObject jObject = new JSONObject(json);

            if (jObject.has(ACCESS_TOKEN_JSON_KEY))
                m_accessToken = jObject.getString(ACCESS_TOKEN_JSON_KEY);

            if (jObject.has(REFRESH_TOKEN_JSON_KEY))
                m_refreshToken = jObject.getString(REFRESH_TOKEN_JSON_KEY);

            if (jObject.has(EXPIRES_IN_JSON_KEY))
                m_expiration = jObject.getInt(EXPIRES_IN_JSON_KEY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string if building the object throws JSONException.
     */
    public String toJson() {
        String json = "";

        try {
            final JSONObject jObject = new JSONObject();

            jObject.put(EXPIRES_IN_JSON_KEY, m_expiration);
            jObject.put(ACCESS_TOKEN_JSON_KEY, m_accessToken);
            jObject.put(REFRESH_TOKEN_JSON_KEY, m_refreshToken);

            json = jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String toString() {
        return toJson();
    }
}
