/*
 * Fetches a user's progress badge awards as XML into a list of ProgressBadgeAward objects. The
 * overridden PrevaRequest hooks supply the URL, an empty body and bearer-token headers.
 * handleServerResponse maps the status code to success or an ErrorCode, and on a non-empty 200
 * body it hands each progress-badge-award element to ProgressBadgeAwardXmlParser. Read
 * getProgressBadgeAwards once the response has been handled.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.parsers.ProgressBadgeAwardXmlParser;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RetrieveProgressBadgeAwardsRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Appended to by the import only and never cleared, so it accumulates across handled
     * responses.
     */
    private final List<ProgressBadgeAward> m_badgeAwards;

    public RetrieveProgressBadgeAwardsRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_badgeAwards = new ArrayList<>();
    }

    public List<ProgressBadgeAward> getProgressBadgeAwards() { return m_badgeAwards; }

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
        // Building the headers dereferences the token, so a null AccessToken fails here.
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {

        boolean success = false;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {

                // An empty 200 body returns false without setting an error code.
                if (body.length() > 0) {

                    success = importProgressBadgeAwardsFromXml(body);
                }
                break;
            }
            // Unlike the workout and point-award requests, the body is not inspected here; every
            // 400 is BAD_REQUEST.
            case HttpURLConnection.HTTP_BAD_REQUEST: {

                setErrorCode(ErrorCode.BAD_REQUEST);
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN: {

                setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
                break;
            }
            // A 404 has no case of its own here, so it reports UNSPECIFIED, as do 5xx and 2xx
            // codes other than 200.
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private boolean importProgressBadgeAwardsFromXml(String xml) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));

            // Loop through all events
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    String tagName = xpp.getName();

                    // Element names are compared literally at any depth, because namespace
                    // handling is off.
                    if (tagName.equals("progress-badge-award")) {

                        ProgressBadgeAwardXmlParser parser = new ProgressBadgeAwardXmlParser();

                        // The shared parser is passed positioned on the start tag, and the outer
                        // loop resumes with next() from wherever this call leaves it.
                        ProgressBadgeAward badgeAward = parser.importFromInnerXml(xpp);

                        m_badgeAwards.add(badgeAward);
                    }
                }

                eventType = xpp.next();
            } // END : Loop through all events
            // Reaching END_DOCUMENT without a match still returns true, leaving an empty list.
            return true;
        }
        catch (Exception e) {
            // A parse error ends the import and fails the request.
            e.printStackTrace();
            // Awards parsed before the exception stay in the list.
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
            return false;
        }
    }
}
