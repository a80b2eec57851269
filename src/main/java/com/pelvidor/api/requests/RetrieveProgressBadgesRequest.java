/*
 * Fetches the list of progress badges as XML. The overridden PrevaRequest hooks give the URL, an
 * empty body and bearer-token headers. handleServerResponse maps the status to success or an
 * ErrorCode. On a non-empty 200 body, importBadgesFromXml pull-parses the document and gives each
 * progress-badge element to ProgressBadgeXmlParser.importFromInnerXml, the same parser class
 * RetrieveProgressBadgeRequest feeds with a whole string. Read getBadges after the response has
 * been handled.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.parsers.ProgressBadgeXmlParser;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RetrieveProgressBadgesRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Appended to only by importBadgesFromXml and never cleared. getBadges hands out this same
     * list.
     */
    private final List<ProgressBadge> m_badges;

    public RetrieveProgressBadgesRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_badges = new ArrayList<>();
    }

    public List<ProgressBadge> getBadges() { return m_badges; }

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
        // A null AccessToken makes this line throw NullPointerException.
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {

        boolean success = false;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {

                // An empty 200 body returns false with no error code.
                if (body.length() > 0) {

                    success = importBadgesFromXml(body);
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
            // 404, 5xx and 2xx codes other than 200 all end up as UNSPECIFIED.
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private boolean importBadgesFromXml(String xml) {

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

                    // The name must equal progress-badge exactly, so progress-badge-award elements
                    // are not picked up here. Matching works at any depth.
                    if (tagName.equals("progress-badge")) {

                        ProgressBadgeXmlParser parser = new ProgressBadgeXmlParser();

                        // The parser is passed on the start tag, and the loop then advances from
                        // wherever the nested parser left the cursor.
                        ProgressBadge badge = parser.importFromInnerXml(xpp);

                        m_badges.add(badge);
                    }
                }

                eventType = xpp.next();
            } // END : Loop through all events
            // A body without progress-badge elements still succeeds with an empty list.
            return true;
        }
        catch (Exception e) {
            // A parse error ends the import and fails the request.
            e.printStackTrace();
            // Badges parsed before the exception are kept in the list.
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
            return false;
        }
    }
}
