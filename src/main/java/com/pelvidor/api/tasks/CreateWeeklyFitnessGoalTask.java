/*
 * Creates the exerciser's weekly fitness goal on the server with the shared password token,
 * refreshing the token and retrying once on an invalid-token error; on success onCompleted stores
 * the server's goal in the account data.
 */
package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.requests.CreateWeeklyFitnessGoalRequest;

public class CreateWeeklyFitnessGoalTask extends AccountTask {

	private WeeklyFitnessGoal m_weeklyFitnessGoal;
	private boolean m_createGoalSuccessful;

	public CreateWeeklyFitnessGoalTask( WeeklyFitnessGoal weeklyFitnessGoal ) {
		super();
		
		m_weeklyFitnessGoal = weeklyFitnessGoal;
		m_createGoalSuccessful = false;
	}
	
	@Override
	protected Void doInBackground( Void... params ) {
		// With an invalid token nothing is sent and the error code keeps its initial UNSPECIFIED
		// value.
		if (m_passwordAccessToken.isValid()) {
			createGoal();
			
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					createGoal();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Account data must be set before a successful run, as it is used here without a null check.
	 */
	protected void onCompleted() {
		if (m_createGoalSuccessful) {
			// Update the account data

			AccountData accountData = getAccountData();
			
			accountData.setWeeklyFitnessGoal( m_weeklyFitnessGoal );
		}
	}
	
	private void createGoal() {
		CreateWeeklyFitnessGoalRequest createWeeklyFitnessGoalRequest = getRequestFactory().getNewCreateWeeklyFitnessGoalRequest( m_weeklyFitnessGoal, m_passwordAccessToken );
		
		if (createWeeklyFitnessGoalRequest.execute()) {
			m_createGoalSuccessful = true;
			
			setErrorCode( ErrorCode.SUCCESS );
			
			// onCompleted then stores the server's copy of the goal rather than the caller's.
			m_weeklyFitnessGoal = createWeeklyFitnessGoalRequest.getWeeklyFitnessGoal();
		} else {
			setErrorCode( createWeeklyFitnessGoalRequest.getLastErrorCode() );
		}
	}
}
