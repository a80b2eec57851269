/*
 * Fetches one progress badge as XML and stores it for getBadge. The overridden PrevaRequest hooks
 * give the URL, an empty body and bearer-token headers. handleServerResponse passes a non-empty
 * 200 body whole to ProgressBadgeXmlParser.importFromXml, and maps other statuses to an ErrorCode,
 * with 404 meaning the badge was not found.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.parsers.ProgressBadgeXmlParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RetrieveProgressBadgeRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Null until a 200 response with a non-empty body has been imported. On any error status it
     * stays null.
     */
    private ProgressBadge m_badge;

    public RetrieveProgressBadgeRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_badge = null;
    }

    public ProgressBadge getBadge() { return m_badge; }

    @Override
    protected String getServerUrl() {

        return m_serverUrl;
    }

    @Override
    protected String getRequestBody() {

        return "";
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {

        HashMap<String, String> headers = new HashMap<>();
        // The token is read when the headers are built, so a null AccessToken throws
        // NullPointerException.
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {

        boolean success = false;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {

                // An empty 200 body leaves success false and sets no error code.
                if (body.length() > 0) {

                    // success is set to true once this call returns. Any exception from the parser
                    // propagates out of this method.
                    importBadgeFromXml(body);
                    success = true;
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST: {

                setErrorCode(ErrorCode.BAD_REQUEST);
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN: {

                setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
                break;
            }
            // This request gives 404 its own code; the list requests send it to UNSPECIFIED.
            case HttpURLConnection.HTTP_NOT_FOUND: {

                setErrorCode(ErrorCode.BADGE_NOT_FOUND);
                break;
            }
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private void importBadgeFromXml(String xml) {

        ProgressBadgeXmlParser parser = new ProgressBadgeXmlParser();
        // The parser gets the full body string rather than a positioned pull parser, since this
        // response holds a single badge.
        m_badge = parser.importFromXml(xml);
    }
}
