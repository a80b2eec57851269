package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.requests.RetrievePointAwardsRequest;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * An asynchronous operation that communicates with the Preva server to retrieve point awards between a given start date and end date.
 */
public class RetrievePointAwardsTask extends AccountTask {
	
	/**
	 * {@code true} if the point awards were successfully retrieved; otherwise, {@code false}.
	 */
	private boolean m_retrievePointAwardsSuccessful;

	/**
	 * List of the {@link PointAward} objects containing data about the point awards earned by the current exerciser.
	 */
	private List<PointAward> m_pointAwards;
	
	/**
	 * Initializes and returns a new instance of {@link RetrievePointAwardsTask}.
	 */
	public RetrievePointAwardsTask() {
		super();

		m_retrievePointAwardsSuccessful = false;
		m_pointAwards = new ArrayList<PointAward>();
	}

	@Override
	protected Void doInBackground( Void... params ) {
		if (m_passwordAccessToken.isValid()) {
			// Step 1 - Call Preva server method to retrieve point awards

			retrievePointAwards();
			
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					retrievePointAwards();
				}
			}
		}
		
		return null;
	}
	
	protected void onCompleted() {
		if (m_retrievePointAwardsSuccessful) {
			// Update account data

			AccountData accountData = getAccountData();
			
			// Stored point awards are replaced, not merged as performed workouts are.
			accountData.setPointAwards( m_pointAwards );
		}
	}
	
	/**
	 * Sends one or more requests to retrieve point awards earned by the exerciser identified by the
	 * current session over a given date range.
	 */
	private void retrievePointAwards() {
		// Query for point awards in groups of weeks.
		final int totalWeeks = 7;
		
		// With today as day 0, the windows are [-7, 0], [-15, -8], [-23, -16], down to [-55, -48].
		// Each end moves back eight days, so no day falls in two windows.
		LocalDate endDate = LocalDate.now();
		LocalDate startDate = endDate.minusWeeks( 1 );
		
		// A retry after a token refresh walks the windows again, so it starts from an empty list.
		m_pointAwards.clear();
		
		for (int i = 0; i < totalWeeks; i++) {
			RetrievePointAwardsRequest pointAwardsRequest = getRequestFactory().getNewRetrievePointAwardsRequest( startDate, endDate, m_passwordAccessToken );
			
			if (pointAwardsRequest.execute()) {
				setErrorCode( ErrorCode.SUCCESS );
				
				// Combine point awards from previous requests
				
				m_pointAwards.addAll( pointAwardsRequest.getPointAwards() );
				
				endDate = endDate.minusWeeks( 1 ).minusDays( 1 );
				startDate = endDate.minusWeeks( 1 );
			} else {
				setErrorCode( pointAwardsRequest.getLastErrorCode() );
				
				// Awards from earlier windows stay in the list, but the success flag is not set,
				// so onCompleted does not store them.
				break;
			}
		}
		
		// The code is SUCCESS only if all seven windows succeeded.
		if (getLastErrorCode() == ErrorCode.SUCCESS) {
			m_retrievePointAwardsSuccessful = true;
		}
	}	
}
