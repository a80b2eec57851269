package com.pelvidor.api.tasks;

import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.requests.CreatePerformedCardioWorkoutRequest;

/**
 * An asynchronous operation that communicates with the Preva server to create a new performed cardio workout.
 */
public class CreatePerformedCardioWorkoutTask extends AccountTask {

	/**
	 * The {@link PerformedCardioWorkout} object to add.
	 */
	private PerformedCardioWorkout m_workout;
	
	/**
	 * Initializes and returns a new instance of {@link CreatePerformedCardioWorkoutTask}.
	 * 
	 * @param workout the {@link PerformedCardioWorkout} object to add.
	 */
	public CreatePerformedCardioWorkoutTask( PerformedCardioWorkout workout ) {
		super();

		m_workout = workout;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		// Without a valid password token no request is sent, and the last error code stays
		// UNSPECIFIED.
		if (m_passwordAccessToken.isValid()) {
			createPerformedCardioWorkout();

			// The request is retried at most once, and only when the server rejected the token.
			// Any other failure code is reported as it is.
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					createPerformedCardioWorkout();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sends a request to add a new cardio performed workout and updates the last error code.
	 */
	private void createPerformedCardioWorkout() {
		CreatePerformedCardioWorkoutRequest createPerformedCardioWorkoutRequest = getRequestFactory().getNewCreatePerformedCardioWorkoutRequest( m_workout, m_passwordAccessToken );
		
		if (createPerformedCardioWorkoutRequest.execute()) {
			setErrorCode( ErrorCode.SUCCESS );
		} else {			
			setErrorCode( createPerformedCardioWorkoutRequest.getLastErrorCode() );
		}
	}
}
