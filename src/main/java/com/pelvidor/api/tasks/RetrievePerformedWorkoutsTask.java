package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.requests.RetrievePerformedWorkoutsRequest;

import java.util.Calendar;
import java.util.TreeSet;

/**
 * An asynchronous operation that communicates with the Preva server to retrieve performed workouts between a given start date and end date.
 */
public class RetrievePerformedWorkoutsTask extends AccountTask {
	
	/**
	 * {@code true} if the performed workouts were successfully retrieved; otherwise, {@code false}.
	 */
	private boolean m_retrieveWorkoutsSuccessful;

	/**
	 * Tree set of the {@link PerformedWorkout} objects containing data about the workouts performed by the current exerciser.
	 */
	private TreeSet<PerformedWorkout> m_workouts;
	
	/**
	 * Initializes and returns a new instance of {@link RetrievePerformedWorkoutsTask}.
	 */
	public RetrievePerformedWorkoutsTask() {
		super();

		m_retrieveWorkoutsSuccessful = false;
		m_workouts = new TreeSet<PerformedWorkout>();
	}

	@Override
	protected Void doInBackground( Void... params ) {
		if (m_passwordAccessToken.isValid()) {
			// Step 1 - Call Preva server method to retrieve performed workouts

			retrievePerformedWorkouts();
			
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					retrievePerformedWorkouts();
				}
			}
		}
		
		return null;
	}
	
	protected void onCompleted() {
		if (m_retrieveWorkoutsSuccessful) {
			// Update account data.
			// Maintain previously stored performed workouts, if any

			AccountData accountData = getAccountData();
			// Merging keeps workouts stored earlier. The tree set drops any new workout that
			// compares equal to a stored one.
			TreeSet<PerformedWorkout> performedWorkouts = accountData.getPerformedWorkouts();

			if (performedWorkouts == null) {
				accountData.setPerformedWorkouts( m_workouts );
			} else {
				performedWorkouts.addAll( m_workouts );
			}
		}
	}
	
	/**
	 * Sends one or more requests to retrieve the workouts performed by the exerciser identified by
	 * the current session over a given date range.
	 */
	private void retrievePerformedWorkouts() {
		// Six one-week windows step back from now: [now-1w, now], then [now-2w, now-1w], and so on
		// down to [now-6w, now-5w]. Neighbouring windows share an end point.
		Calendar endDate = Calendar.getInstance();
		Calendar startDate = (Calendar) endDate.clone();
		
		// Query for performed workouts in groups of weeks.
		final int totalWeeks = 6;
		
		// Adding -1 in WEEK_OF_MONTH moves the date back seven days.
		startDate.add( Calendar.WEEK_OF_MONTH, -1 );
		
		for (int i = 0; i < totalWeeks; i++) {
			RetrievePerformedWorkoutsRequest performedWorkoutsRequest = getRequestFactory().getNewRetrievePerformedWorkoutsRequest( startDate, endDate, m_passwordAccessToken );
			
			if (performedWorkoutsRequest.execute()) {
				setErrorCode( ErrorCode.SUCCESS );
				
				//
				// Combine workouts from previous requests
				// The naturally-ordered tree set enforces a total ordering on the elements.
				//
				m_workouts.addAll( performedWorkoutsRequest.getPerformedWorkouts() );
				
				endDate.add( Calendar.WEEK_OF_MONTH, -1 );
				startDate.add( Calendar.WEEK_OF_MONTH, -1 );
			} else {
				setErrorCode( performedWorkoutsRequest.getLastErrorCode() );
				
				// A failure stops the loop. Workouts from earlier windows stay in m_workouts, but
				// the success flag is not set, so they are not saved.
				break;
			}
		}
		
		// The code is SUCCESS here only if every window succeeded, because any failure breaks out
		// of the loop.
		if (getLastErrorCode() == ErrorCode.SUCCESS) {
			m_retrieveWorkoutsSuccessful = true;
		}
	}	
}
