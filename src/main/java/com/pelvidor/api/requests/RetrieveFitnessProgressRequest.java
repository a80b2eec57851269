/*
 * Sends a request with an empty body that accepts XML. On a 200 with content it parses the one XML
 * document three times: once for the weekly goal, once for the lifetime totals and once for the
 * week's progress. The results are kept in fields for the caller to read through the getters after
 * the response has been handled. Every other status sets an ErrorCode instead.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.LifetimeTotals;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessProgress;
import com.pelvidor.api.parsers.WeeklyFitnessGoalXmlParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Fetches the lifetime totals, the weekly fitness goal and the progress of one week in one
 * response. Each value stays null when its element is missing.
 */
public class RetrieveFitnessProgressRequest extends PrevaRequest {

    private final String m_serverUrl;
    /**
     * importFitnessProgress sets this on the parsed progress.
     */
    private final LocalDate m_weekDate;
    private final AccessToken m_accessToken;
    /**
     * These stay null until a 200 response is parsed, and each stays null if its own import fails.
     */
    private LifetimeTotals m_lifetimeTotals;
    private WeeklyFitnessGoal m_weeklyFitnessGoal;
    private WeeklyFitnessProgress m_weeklyFitnessProgress;

    public RetrieveFitnessProgressRequest(String serverUrl, LocalDate weekDate, AccessToken accessToken) {

        m_serverUrl = serverUrl;
        m_weekDate = weekDate;
        m_accessToken = accessToken;
    }

    public LifetimeTotals getLifetimeTotals() { return m_lifetimeTotals; }

    public WeeklyFitnessGoal getWeeklyFitnessGoal() { return m_weeklyFitnessGoal; }

    public WeeklyFitnessProgress getWeeklyFitnessProgress() { return m_weeklyFitnessProgress; }

    @Override
    protected String getServerUrl() {

        return m_serverUrl;
    }

    @Override
    protected String getRequestBody() {

        // Empty, because everything the server needs is in the URL's query.
        return "";
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {

        // No Content-Type is set, since nothing is sent in the body.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String body) {

        boolean success = false;

        // Example: 403 takes the same branch as 401 and gives INVALID_ACCESS_TOKEN, while 404 or
        // 500 reach default.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK: {

                // An empty 200 body returns false and leaves the error code unset.
                if (body.length() > 0) {

                    importFitnessProgress(body);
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
            default: {

                setErrorCode(ErrorCode.UNSPECIFIED);
            }
        }

        return success;
    }

    private void importFitnessProgress(String xml) {

        // Assigned straight from the parser, unlike the two below, which are kept only when
        // importFromXml returns true.
        m_weeklyFitnessGoal = new WeeklyFitnessGoalXmlParser().importFromXml(xml);

        LifetimeTotals lifetimeTotals = new LifetimeTotals();
        // A failed import leaves m_lifetimeTotals as it was, which is null on the first response.
        if (lifetimeTotals.importFromXml(xml)) {
            m_lifetimeTotals = lifetimeTotals;
        }

        // The progress XML carries no date, so it is given the requested week's date.
        WeeklyFitnessProgress progress = new WeeklyFitnessProgress();
        if (progress.importFromXml(xml)) {
            progress.setDate(m_weekDate);
            m_weeklyFitnessProgress = progress;
        }
    }
}
