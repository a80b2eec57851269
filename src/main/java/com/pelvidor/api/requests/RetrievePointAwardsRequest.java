/*
 * Fetches a user's point awards as XML and collects them into a list. It overrides PrevaRequest
 * hooks for the URL, an empty body and bearer-token headers. handleServerResponse turns the status
 * into success or an ErrorCode, and on a non-empty 200 body it parses each point-award element
 * with PointAwardXmlParser. Callers read getPointAwards after the response has been handled.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.parsers.PointAwardXmlParser;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RetrievePointAwardsRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Filled only during import and never cleared. The getter returns this list itself.
     */
    private final List<PointAward> m_pointAwards;

    public RetrievePointAwardsRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_pointAwards = new ArrayList<>();
    }

    public List<PointAward> getPointAwards() { return m_pointAwards; }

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
        // A null AccessToken throws NullPointerException when the headers are built.
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {

        boolean success = false;

        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {

                // An empty 200 body yields false with no error code set.
                if (body.length() > 0) {

                    success = importPointAwardsFromXml(body);
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST: {

                // An empty 400 body skips the substring checks and goes straight to BAD_REQUEST.
                if (body.length() > 0) {

                    // If we have a '"date-range"', 'too-wide' error message, we likely provided a date
                    // range that is too wide, but otherwise generate a 'bad request' error message
                    if (body.contains("date-range") && body.contains("too-wide")) {

                        setErrorCode(ErrorCode.DATE_RANGE_TOO_WIDE);
                    }
                    else {

                        setErrorCode(ErrorCode.BAD_REQUEST);
                    }
                }
                else {

                    setErrorCode(ErrorCode.BAD_REQUEST);
                }
                break;
            }
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN: {

                setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
                break;
            }
            // Covers 404, 5xx and any 2xx code other than 200.
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private boolean importPointAwardsFromXml(String xml) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace handling is off, so the tag is compared by its literal name.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));

            // Loop through all events
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    String tagName = xpp.getName();

                    // Matches point-award elements wherever they sit in the document.
                    if (tagName.equals("point-award")) {

                        PointAwardXmlParser parser = new PointAwardXmlParser();

                        // The nested parser reads from the shared parser positioned on this start
                        // tag, and the loop continues with next() from where it stops.
                        PointAward pointAward = parser.importFromInnerXml(xpp);

                        m_pointAwards.add(pointAward);
                    }
                }

                eventType = xpp.next();
            } // END : Loop through all events
            // A document with no point-award elements still returns true with an empty list.
            return true;
        }
        catch (Exception e) {
            // A parse error ends the import and fails the request.
            e.printStackTrace();
            // Awards added before the exception remain in the list.
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
            return false;
        }
    }
}
