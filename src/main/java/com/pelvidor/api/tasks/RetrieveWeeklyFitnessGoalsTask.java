package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.requests.RetrieveWeeklyFitnessGoalRequest;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Task for retrieving the exerciser's weekly fitness goals widget. This task retrieves
 * goals for the current week and six additional weeks in the past.
 */
public class RetrieveWeeklyFitnessGoalsTask extends AccountTask {

    /**
     * Indicates whether we were able to successfully retrieve the weekly fitness goals
     */
    private boolean m_retrieveGoalsSuccessful;

    /**
     * List of the exerciser's last seven weeks of weekly fitness goals
     */
    private List<WeeklyFitnessGoal> m_goals;

    /**
     * Public constructor
     */
    public RetrieveWeeklyFitnessGoalsTask(){
        m_retrieveGoalsSuccessful = false;
        m_goals = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... o) {

        if(m_passwordAccessToken.isValid()) {
            retrieveWeeklyFitnessGoals(); // will store errorCode
            if(getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) {
                refreshPasswordAccessToken();
                if (getLastErrorCode() == ErrorCode.SUCCESS) {
                    retrieveWeeklyFitnessGoals(); // will store errorCode
                }
            }
        }

        return null;
    }

    /**
     * Verifies request was successful and sets new fitness goals.
     */
    @Override
    protected void onCompleted(){
        if (m_retrieveGoalsSuccessful){
            AccountData accountData = getAccountData();
            accountData.setWeeklyFitnessGoals(m_goals);
        }
    }

    private void retrieveWeeklyFitnessGoals(){
        int numWeeks = 7;
        // The first request uses the Sunday of the current week, and each later one the Sunday a
        // week earlier.
        LocalDate date = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);

        // Seven requests cover the current week plus the six before it; the first failure stops
        // the loop.
        for(int i = 0; i < numWeeks; i++){
            RetrieveWeeklyFitnessGoalRequest request = getRequestFactory().getNewRetrieveWeeklyFitnessGoalRequest(date, m_passwordAccessToken);
            if(request.execute()) {
                m_goals.add(request.getWeeklyFitnessGoal());
            } else {
                setErrorCode(request.getLastErrorCode());
                break;
            }

            date = date.minusWeeks(1);
        }

        // Any retrieved goal counts as success. If the fourth week fails, the three goals already
        // fetched are kept and the code becomes SUCCESS, so no token retry follows.
        if(m_goals.size() > 0){
            setErrorCode(ErrorCode.SUCCESS);
            m_retrieveGoalsSuccessful = true;
        }
    }
}
