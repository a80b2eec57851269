package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.requests.RetrieveProgressBadgeAwardsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Task for retrieving a collection of progress badge awards widget for a period of time.
 */
public class RetrieveProgressBadgeAwardsTask extends AccountTask {

    /**
     * Used when retrieving the progress badge awards
     */
    private Locale m_locale;

    /**
     * The end date for retrieving awards
     */
    private LocalDate m_endDate;

    /**
     * The start date for retrieving awards
     */
    private LocalDate m_startDate;

    /**
     * Indicates whether or not we were able to successfully retrieve the badge awards
     */
    private boolean m_retrieveProgressBadgeAwardsSuccessful;

    /**
     * Replaced by the request's list on success, and passed to the account data only in
     * onCompleted.
     */
    private List<ProgressBadgeAward> m_badgeAwards;

    /**
     * Public constructor
     * @param locale Locale to return with awards
     * @param startDate The start date to retrieve progress badge awards for
     * @param endDate The end date to retrieve progress badge awards for
     */
    public RetrieveProgressBadgeAwardsTask(Locale locale, LocalDate startDate, LocalDate endDate) {
        m_locale = locale;
        m_endDate = endDate;
        m_startDate = startDate;
        m_retrieveProgressBadgeAwardsSuccessful = false;
        m_badgeAwards = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... o) {

        // With an invalid token nothing is requested, so the error code stays as it was and
        // onCompleted changes nothing.
        if(m_passwordAccessToken.isValid()){
            retrieveProgressBadgeAwards(); // will store errorCode
            // A rejected token gets one refresh and one retry. Any other error, or a failed
            // refresh, ends the task.
            if(getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) {
                refreshPasswordAccessToken();
                if (getLastErrorCode() == ErrorCode.SUCCESS) {
                    retrieveProgressBadgeAwards();  // will store errorCode
                }
            }
        }

        return null;
    }

    /**
     * Verifies request was successful and sets new progress badge awards.
     */
    @Override
    protected void onCompleted(){
        // Stored awards are replaced only after a successful retrieval; on failure the previous
        // awards stay.
        if(m_retrieveProgressBadgeAwardsSuccessful){
            AccountData accountData = getAccountData();
            accountData.setProgressBadgeAwards(m_badgeAwards);
        }
    }

    private void retrieveProgressBadgeAwards() {
        RetrieveProgressBadgeAwardsRequest request = getRequestFactory().getNewRetrieveProgressBadgeAwardsRequest(m_locale, m_startDate, m_endDate, m_passwordAccessToken);
        // The error code is overwritten on every attempt, so getLastErrorCode reflects the most
        // recent request.
        if(request.execute()) {
            setErrorCode(ErrorCode.SUCCESS);
            // Store received badge awards
            m_badgeAwards = request.getProgressBadgeAwards();
            m_retrieveProgressBadgeAwardsSuccessful = true;
        } else {
            setErrorCode(request.getLastErrorCode());
        }
    }
}
