package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.ProgressBadgeDatabase;
import com.pelvidor.api.requests.RetrieveProgressBadgeRequest;
import com.pelvidor.api.requests.RetrieveProgressBadgesRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Task for retrieving progress badges widget.
 */
public class RetrieveProgressBadgesTask extends AccountTask {

    /**
     * Used when retrieving the progress badges
     */
    private Locale m_locale;

    /**
     * Used when retrieving the progress badges
     */
    private BadgeMetric m_badgeMetric;

    /**
     * Indicates whether or not we were able to successfully retrieve the badges
     */
    private boolean m_retrieveProgressBadgesSuccessful;

    /**
     * List of the retrieved badges
     */
    private List<ProgressBadge> m_badges;

    /**
     * The progress badge database to set when the task has completed
     */
    private ProgressBadgeDatabase m_progressBadgeDatabase;

    /**
     * Public constructor
     * @param locale Locale to set in request
     * @param badgeMetric Measurement system to set in request
     * @param progressBadgeDatabase Database that receives the retrieved badges
     */
    public RetrieveProgressBadgesTask(Locale locale, BadgeMetric badgeMetric, ProgressBadgeDatabase progressBadgeDatabase){
        m_locale = locale;
        m_badgeMetric = badgeMetric;
        m_retrieveProgressBadgesSuccessful = false;
        m_badges = new ArrayList<>();
        m_progressBadgeDatabase = progressBadgeDatabase;
    }

    @Override
    protected Void doInBackground(Void... o) {

        // With an invalid token nothing is requested and the database is left untouched.
        if(m_passwordAccessToken.isValid()) {
            retrieveProgressBadges(); // will store errorCode
            // This is also reached when a missing-badge fetch fails with a rejected token. The
            // retry then starts again from a fresh badge list.
            if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) {
                refreshPasswordAccessToken();
                if (getLastErrorCode() == ErrorCode.SUCCESS) {
                    retrieveProgressBadges(); // will store errorCode
                }
            }
        }

        return null;
    }

    /**
     * Set retrieved progress badges in the progress badges database.
     */
    @Override
    protected void onCompleted(){
        // The database is updated only when the badge list and every missing badge were fetched.
        if(m_retrieveProgressBadgesSuccessful){
            m_progressBadgeDatabase.setBadges(m_badges);
        }
    }

    private void retrieveProgressBadges() {
        RetrieveProgressBadgesRequest request = getRequestFactory().getNewRetrieveProgressBadgesRequest(m_locale, m_badgeMetric, m_passwordAccessToken);
        if(request.execute()) {
            // Reassigned rather than appended to, so a retry after a token refresh does not
            // duplicate badges.
            m_badges = request.getBadges();

            // Badges that are currently awarded must also be retrieved
            if(retrieveMissingBadges()){
                setErrorCode(ErrorCode.SUCCESS);
                m_retrieveProgressBadgesSuccessful = true;
            }
        } else {
            setErrorCode(request.getLastErrorCode());
        }
    }

    /**
     * This method will iterate over all the badge links for all the progress badge awards
     * currently stored in the account. If a badge was not retrieved, it will be retrieved and
     * added to the list of badges
     */
    private boolean retrieveMissingBadges(){
        // Keeps going after a failure so every missing badge is tried; the result is false if any
        // fetch failed.
        boolean retrievedAllMissingBadges = true;

        // Regardless of what the badge server returned,
        // these are the badges that were actually retrieved
        HashSet<String> retrievedBadgeLinks = new HashSet<>();
        for (ProgressBadge badge : m_badges) {
            // Self links are the key because awards refer to badges only by link.
            retrievedBadgeLinks.add(badge.getSelfLink());
        }

        // Each badge award object includes a link to the badge. Each of these no longer available badges
        // need to be retrieved and include in the database to ensure that there is always for each Badge
        // a Badge Award reference
        List<ProgressBadgeAward> badgeAwards = AccountManager.getInstance().getProgressBadgeAwards(null, null);
        // Uses the awards already held by the account manager; with no awards, no extra requests
        // are made.
        for (ProgressBadgeAward badgeAward : badgeAwards) {
            String badgeLink = badgeAward.getBadgeLink();
            if(! retrievedBadgeLinks.contains(badgeLink)) {
                RetrieveProgressBadgeRequest request = getRequestFactory().getNewRetrieveProgressBadgeRequest(badgeLink, m_passwordAccessToken);
                if (request.execute()) {
                    ProgressBadge badge = request.getBadge();
                    m_badges.add(badge);
                } else {
                    retrievedAllMissingBadges = false;
                    setErrorCode(request.getLastErrorCode());
                }
            }
        }
        return retrievedAllMissingBadges;
    }
}
