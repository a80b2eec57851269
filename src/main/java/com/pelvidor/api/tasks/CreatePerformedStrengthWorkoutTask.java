package com.pelvidor.api.tasks;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.requests.CreatePerformedStrengthWorkoutRequest;

/**
 * An asynchronous operation that communicates with the Preva server to create a new performed strength workout.
 */
public class CreatePerformedStrengthWorkoutTask extends AccountTask {

	/**
	 * The {@link PerformedStrengthWorkout} object to add.
	 */
	private PerformedStrengthWorkout m_workout;
	
	/**
	 * Initializes and returns a new instance of {@link CreatePerformedStrengthWorkoutTask}.
	 * 
	 * @param workout the {@link PerformedStrengthWorkout} object to add.
	 */
	public CreatePerformedStrengthWorkoutTask( PerformedStrengthWorkout workout ) {
		super();

		m_workout = workout;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		// If the password token is not valid, nothing is sent and the error code stays
		// UNSPECIFIED.
		if (m_passwordAccessToken.isValid()) {
			createPerformedStrengthWorkout();

			// After a token rejection, the token is refreshed and the request is repeated once. If
			// the refresh fails, its error code is the one reported.
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					createPerformedStrengthWorkout();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sends a request to add a new strength performed workout and updates the last error code.
	 */
	private void createPerformedStrengthWorkout() {	
		CreatePerformedStrengthWorkoutRequest createPerformedStrengthWorkoutRequest = getRequestFactory().getNewCreatePerformedStrengthWorkoutRequest( m_workout, m_passwordAccessToken );
	
		if (createPerformedStrengthWorkoutRequest.execute()) {
			setErrorCode( ErrorCode.SUCCESS );
		} else {			
			setErrorCode( createPerformedStrengthWorkoutRequest.getLastErrorCode() );
		}
	}
}
