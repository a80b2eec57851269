/*
 * Fetches the weekly fitness goal as XML and keeps it for getWeeklyFitnessGoal. The overridden
 * PrevaRequest hooks give the URL, an empty body and bearer-token headers. handleServerResponse
 * passes a non-empty 200 body whole to WeeklyFitnessGoalXmlParser, and maps 404 to a missing-goal
 * code and other failing statuses to an ErrorCode. A default goal stands in whenever nothing has
 * been parsed.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.parsers.WeeklyFitnessGoalXmlParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class RetrieveWeeklyFitnessGoalRequest extends PrevaRequest {

    private final String m_serverUrl;
    private final AccessToken m_accessToken;
    /**
     * Starts as a default-constructed goal and is only replaced by a non-null one, so
     * getWeeklyFitnessGoal never returns null. Callers cannot tell a default goal from a parsed
     * one by checking for null.
     */
    private WeeklyFitnessGoal m_weeklyFitnessGoal;

    public RetrieveWeeklyFitnessGoalRequest(String serverUrl, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
        m_weeklyFitnessGoal = new WeeklyFitnessGoal();
    }

    public WeeklyFitnessGoal getWeeklyFitnessGoal() { return m_weeklyFitnessGoal; }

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

                // An empty 200 body returns false and leaves the default goal in place.
                if (body.length() > 0) {

                    // success becomes true even when parsing yields no goal, because
                    // importWeeklyFitnessGoal substitutes a default rather than reporting failure.
                    importWeeklyFitnessGoal(body);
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
            // A 404 is reported as no weekly goal for the requested date.
            case HttpURLConnection.HTTP_NOT_FOUND: {

                setErrorCode(ErrorCode.NO_WEEKLY_GOAL_ON_REQUESTED_DATE);
                break;
            }
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private void importWeeklyFitnessGoal(String xml) {

        WeeklyFitnessGoalXmlParser parser = new WeeklyFitnessGoalXmlParser();
        WeeklyFitnessGoal goal = parser.importFromXml(xml);

        // If parsing fails to give a goal, fall back to a default constructed goal
        if (goal == null) { goal = new WeeklyFitnessGoal(); }

        // goal is non-null here on both paths, which keeps the field's never-null rule.
        m_weeklyFitnessGoal = goal;
    }
}
