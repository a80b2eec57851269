/*
 * Fetches a user's performed workouts as XML and turns them into a list of PerformedWorkout
 * objects. The class overrides PrevaRequest hooks: the URL, an empty body and bearer-token headers
 * describe the call, and handleServerResponse maps the status code to either success or an
 * ErrorCode. On a 200 response with content, importWorkoutsFromXml walks the document with a pull
 * parser. It hands each of three workout element kinds to its own parser and appends each non-null
 * result. Read getPerformedWorkouts only after the response has been handled, because the list is
 * empty until then.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.parsers.PerformedCardioWorkoutXmlParser;
import com.pelvidor.api.parsers.PerformedFeWorkoutXmlParser;
import com.pelvidor.api.parsers.PerformedStrengthWorkoutXmlParser;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RetrievePerformedWorkoutsRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Only importWorkoutsFromXml fills this list, and nothing clears it, so a second handled
     * response would add to the first batch. getPerformedWorkouts returns this same list instance.
     */
    private final List<PerformedWorkout> m_performedWorkouts;

    public RetrievePerformedWorkoutsRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_performedWorkouts = new ArrayList<>();
    }

    public List<PerformedWorkout> getPerformedWorkouts() { return m_performedWorkouts; }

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
        // The token is read each time the headers are built, so a null AccessToken here throws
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

                // A 200 with an empty body leaves success false and sets no error code.
                if (body.length() > 0) {

                    success = importWorkoutsFromXml(body);
                }
                break;
            }
            case HttpURLConnection.HTTP_BAD_REQUEST: {

                // Both substrings may appear anywhere in the body. A body naming date-range with
                // reason too-wide gives DATE_RANGE_TOO_WIDE, while a body with only one of them
                // gives BAD_REQUEST.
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
            // 401 and 403 share one code, since either means the token was not accepted.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN: {

                setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
                break;
            }
            // Every other status lands here, including 2xx codes other than 200 (for example 201
            // or 204) as well as 404 and 500.
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        // True only for a 200 whose non-empty body parsed to the end. Every other path has set an
        // error code, except the empty-200 case.
        return success;
    }

    private boolean importWorkoutsFromXml(String xml) {

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing off, getName returns tag names as written, and the literal
            // comparisons below rely on that.
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xml));

            // Loop through all events
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Tags are matched by name at any depth, not just directly under the root.
                if (eventType == XmlPullParser.START_TAG) {

                    String tagName = xpp.getName();

                    if (tagName.equals("performed-fe-workout")) {

                        PerformedFeWorkoutXmlParser parser = new PerformedFeWorkoutXmlParser();
                        // The shared parser is handed over positioned on the start tag. The loop
                        // then calls next() from wherever the nested parser left the cursor.
                        PerformedWorkout workout = parser.importFromInnerXml(xpp);

                        // A null result drops that element, and the import still counts as a
                        // success.
                        if (workout != null) {

                            m_performedWorkouts.add(workout);
                        }
                    }
                    else if (tagName.equals("performed-cardio-workout")) {

                        PerformedCardioWorkoutXmlParser parser = new PerformedCardioWorkoutXmlParser();
                        PerformedWorkout workout = parser.importFromInnerXml(xpp);

                        if (workout != null) {

                            m_performedWorkouts.add(workout);
                        }
                    }
                    else if (tagName.equals("performed-strength-workout")) {

                        PerformedStrengthWorkoutXmlParser parser = new PerformedStrengthWorkoutXmlParser();
                        PerformedWorkout workout = parser.importFromInnerXml(xpp);

                        if (workout != null) {

                            m_performedWorkouts.add(workout);
                        }
                    }
                }

                eventType = xpp.next();
            } // END : Loop through all events
            // This is reached at END_DOCUMENT, so a body with no matching elements still succeeds
            // with an empty list.
            return true;
        }
        catch (Exception e) {
            // Any parse error ends the import and fails the request.
            e.printStackTrace();
            // Workouts appended before the exception stay in the list.
            setErrorCode(ErrorCode.INVALID_SERVER_RESPONSE_BODY);
            return false;
        }
    }
}
