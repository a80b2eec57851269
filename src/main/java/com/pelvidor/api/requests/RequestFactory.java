/*
 * Creates each request object with its target URL already resolved, so callers pass only domain
 * values and a token. Fixed endpoints join a base URL, read from a system property, to a path.
 * Link-based endpoints take a rel from the signed-in exerciser that the AccountManager singleton
 * holds. addQuery then appends URL-encoded parameters. Dates and Calendars are formatted into
 * strings when the request is created, so the request holds text and not the caller's objects.
 */
package com.pelvidor.api.requests;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.ExerciserLinks;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.WeeklyFitnessGoal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Builds the requests the tasks run. The token, current-exerciser, account-creation and
 * password-reset endpoints are fixed paths under the server base URL; every other URL is a link
 * of the signed-in exerciser, looked up at each call, since AccountManager is still being built
 * when its executor creates this factory. A missing exerciser or link gives a null URL, which
 * the request then reports as UNSPECIFIED.
 */
public class RequestFactory {

    /**
     * Sent with each of the three token requests: login, client credentials and refresh.
     */
    public static final String CLIENT_ID = "pelvidor-android";
    public static final String CLIENT_SECRET = "pelvidor-android-secret";

    /**
     * System property holding the server base URL; read at each call.
     */
    public static final String SERVER_URL_PROPERTY = "pelvidor.server.url";
    /**
     * Used only when the system property is unset.
     */
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    /**
     * The login, client-credentials and refresh requests all use this path.
     */
    private static final String TOKEN_PATH = "/oauth/token";
    private static final String EXERCISER_PATH = "/exerciser";
    private static final String EXERCISER_ACCOUNTS_PATH = "/exerciser-accounts";
    private static final String PASSWORD_RESET_PATH = "/password-reset-requests";

    public LoginRequest getNewLoginRequest(String username, String password) {

        return new LoginRequest(CLIENT_ID, CLIENT_SECRET, getServerUrl(TOKEN_PATH), username, password);
    }

    public ClientCredentialsRequest getNewClientCredentialsRequest() {

        return new ClientCredentialsRequest(CLIENT_ID, CLIENT_SECRET, getServerUrl(TOKEN_PATH));
    }

    public RefreshTokenRequest getNewRefreshTokenRequest(AccessToken accessToken) {

        return new RefreshTokenRequest(CLIENT_ID, CLIENT_SECRET, getServerUrl(TOKEN_PATH), accessToken);
    }

    public GetExerciserRequest getNewGetExerciserRequest(AccessToken accessToken) {

        return new GetExerciserRequest(accessToken, getServerUrl(EXERCISER_PATH));
    }

    public CreateAccountRequest getNewCreateAccountRequest(AccessToken accessToken, Exerciser exerciser, String password) {

        return new CreateAccountRequest(accessToken, getServerUrl(EXERCISER_ACCOUNTS_PATH), password, exerciser);
    }

    public PasswordResetRequest getNewPasswordResetRequest(String email, String locale, AccessToken accessToken) {

        return new PasswordResetRequest(email, locale, getServerUrl(PASSWORD_RESET_PATH), accessToken);
    }

    public CreateWeeklyFitnessGoalRequest getNewCreateWeeklyFitnessGoalRequest(WeeklyFitnessGoal goal, AccessToken accessToken) {

        return new CreateWeeklyFitnessGoalRequest(goal, getLink(ExerciserLinks.WEEKLY_FITNESS_GOALS), accessToken);
    }

    public RetrieveWeeklyFitnessGoalRequest getNewRetrieveWeeklyFitnessGoalRequest(LocalDate date, AccessToken accessToken) {

        // Example: a goal link gets ?local-date= followed by a yyyy-MM-dd day appended.
        String url = addQuery(getLink(ExerciserLinks.WEEKLY_FITNESS_GOAL_ON_LOCAL_DATE),
                "local-date", formatDate(date));
        return new RetrieveWeeklyFitnessGoalRequest(url, accessToken);
    }

    public RetrieveFitnessProgressRequest getNewRetrieveFitnessProgressRequest(Locale locale, Calendar weekDate, AccessToken accessToken) {

        // fromCalendarFields copies the calendar's own year, month and day fields, so the day is
        // the one the Calendar shows in its own zone.
        LocalDate date = LocalDate.fromCalendarFields(weekDate);
        String url = addQuery(getLink(ExerciserLinks.FITNESS_PROGRESS),
                "local-date", formatDate(date), "locale", locale.toString());
        // The same LocalDate is handed to the request, which sets it on the parsed progress.
        return new RetrieveFitnessProgressRequest(url, date, accessToken);
    }

    public CreatePerformedCardioWorkoutRequest getNewCreatePerformedCardioWorkoutRequest(PerformedCardioWorkout workout, AccessToken accessToken) {

        return new CreatePerformedCardioWorkoutRequest(workout, getLink(ExerciserLinks.PERFORMED_CARDIO_WORKOUTS), accessToken);
    }

    public CreatePerformedStrengthWorkoutRequest getNewCreatePerformedStrengthWorkoutRequest(PerformedStrengthWorkout workout, AccessToken accessToken) {

        return new CreatePerformedStrengthWorkoutRequest(workout, getLink(ExerciserLinks.PERFORMED_STRENGTH_WORKOUTS), accessToken);
    }

    public RetrievePerformedWorkoutsRequest getNewRetrievePerformedWorkoutsRequest(Calendar startDate, Calendar endDate, AccessToken accessToken) {

        // The bounds are formatted now, because the task moves the same Calendars afterwards.
        String url = addQuery(getLink(ExerciserLinks.FITNESS_ACTIVITY),
                "start", formatTimestamp(startDate), "end", formatTimestamp(endDate));
        return new RetrievePerformedWorkoutsRequest(url, accessToken);
    }

    public RetrievePointAwardsRequest getNewRetrievePointAwardsRequest(LocalDate startDate, LocalDate endDate, AccessToken accessToken) {

        // These bounds are calendar days with no time or zone.
        String url = addQuery(getLink(ExerciserLinks.POINT_AWARDS),
                "start-date", formatDate(startDate), "end-date", formatDate(endDate));
        return new RetrievePointAwardsRequest(url, accessToken);
    }

    public RetrieveProgressBadgesRequest getNewRetrieveProgressBadgesRequest(Locale locale, BadgeMetric badgeMetric, AccessToken accessToken) {

        String url = addQuery(getLink(ExerciserLinks.PROGRESS_BADGES), "locale", locale.toString());
        // When the metric is null, the parameter is left out and the query carries only locale.
        if (badgeMetric != null) {
            // addQuery finds the '?' already added for locale and joins this pair with '&'.
            url = addQuery(url, "metric", badgeMetric.toPrevaString());
        }
        return new RetrieveProgressBadgesRequest(url, accessToken);
    }

    public RetrieveProgressBadgeRequest getNewRetrieveProgressBadgeRequest(String badgeLink, AccessToken accessToken) {

        // The badge link is used as the URL unchanged, with no query and no lookup in the
        // exerciser's links.
        return new RetrieveProgressBadgeRequest(badgeLink, accessToken);
    }

    public RetrieveProgressBadgeAwardsRequest getNewRetrieveProgressBadgeAwardsRequest(Locale locale, LocalDate startDate, LocalDate endDate, AccessToken accessToken) {

        String url = addQuery(getLink(ExerciserLinks.PROGRESS_BADGE_AWARDS), "locale", locale.toString());
        // Each bound is optional, so passing (null, null) sends locale alone.
        if (startDate != null) {
            url = addQuery(url, "start-date", formatDate(startDate));
        }
        if (endDate != null) {
            url = addQuery(url, "end-date", formatDate(endDate));
        }
        return new RetrieveProgressBadgeAwardsRequest(url, accessToken);
    }

    public ReplaceExerciserAccountRequest getNewReplaceExerciserAccountRequest(Exerciser exerciser, AccessToken accessToken) {

        // The exerciser passed in is built from the edit form and has no links, so the signed-in
        // exerciser's self link is used.
        return new ReplaceExerciserAccountRequest(exerciser, getLink(ExerciserLinks.SELF), accessToken);
    }

    private static String getServerUrl(String path) {

        // The property is read on every call, so setting it later affects the next request; the
        // base and the path are joined as they stand.
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path;
    }

    private static String getLink(String rel) {

        // Looked up on every call and never cached, so a sign-in or sign-out between calls changes
        // the result.
        Exerciser exerciser = AccountManager.getInstance().getExerciser();
        return (exerciser == null) ? null : exerciser.getLinks().getLink(rel);
    }

    /**
     * Appends name=value pairs to the URL, after '?' or '&' as the URL already has a query.
     */
    private static String addQuery(String url, String... namesAndValues) {

        // A null link stays null instead of turning into the text null followed by a query.
        if (url == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(url);
        // Example: a link with no '?' and the pairs a=1, b=2 gives link?a=1&b=2; a link that
        // already has ?x=0 gives link?x=0&a=1&b=2.
        char separator = (url.indexOf('?') < 0) ? '?' : '&';
        try {
            // The array holds name, value, name, value and so on; every caller in this class
            // passes an even count.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                result.append(separator).append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return result.toString();
    }

    private static String formatDate(LocalDate date) {

        // Locale.US keeps the digits ASCII whatever default ChangeLocaleActivity has set.
        return date.toString("yyyy-MM-dd", Locale.US);
    }

    private static String formatTimestamp(Calendar calendar) {

        // Example: an instant of 09:30:15.250 in a UTC+2 Calendar is written as 07:30:15Z, with
        // the milliseconds dropped.
        return new DateTime(calendar.getTimeInMillis(), DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    }
}
