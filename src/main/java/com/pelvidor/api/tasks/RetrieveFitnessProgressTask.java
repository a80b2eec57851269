package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.LifetimeTotals;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessProgress;
import com.pelvidor.api.requests.RetrieveFitnessProgressRequest;

import java.util.Calendar;
import java.util.Locale;

/**
 * An asynchronous operation that retrieves the lifetime totals, weekly fitness goal and progress for the exerciser specified by the
 * current session for the specified week.
 */
public class RetrieveFitnessProgressTask extends AccountTask {

	/**
	 * The week date.
	 */
	private Calendar m_date;
	
	/**
	 * The current locale when thread is running.
	 */
	private Locale m_locale;
	
	/**
	 * The current exerciser lifetime totals from the server. May be {@code null}.
	 */
	private LifetimeTotals m_lifetimeTotals;

	/**
	 * The current exerciser weekly fitness goal from the server. May be {@code null} if not set.
	 */
	private WeeklyFitnessGoal m_weeklyFitnessGoal;

	/**
	 * The current exerciser weekly fitness progress from the server. May be {@code null} if not set.
	 */
	private WeeklyFitnessProgress m_weeklyFitnessProgress;
	
	/**
	 * {@code true} if the progress was successfully retrieved; otherwise, {@code false}.
	 */
	private boolean m_retrieveProgressSuccessful;
	
	/**
	 * Initializes and returns a new instance of {@link RetrieveFitnessProgressTask}.
	 * 
	 * @param weekDate week date.
	 * @param locale current locale when thread is running.
	 */
	public RetrieveFitnessProgressTask( Calendar weekDate, Locale locale ) {
		super();

		m_date = weekDate;
		m_locale = locale;
		m_lifetimeTotals = null;
		m_weeklyFitnessGoal = null;
		m_weeklyFitnessProgress = null;
		m_retrieveProgressSuccessful = false;
	}

	@Override
	protected Void doInBackground( Void... params ) {
		// Without a valid password token no request is sent, and the error code stays UNSPECIFIED.
		if (m_passwordAccessToken.isValid()) {
			// Step 1 - Call Preva server method to retrieve fitness progress
			
			retrieveFitnessProgress();
			
			// Only a token rejection triggers a refresh and a single retry. Other failures are
			// reported directly.
			if (getLastErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN) { // Access was denied
				refreshPasswordAccessToken();
				
				if (getLastErrorCode() == ErrorCode.SUCCESS) { // Access token was refreshed
					retrieveFitnessProgress();
				}
			}
		}
		
		return null;
	}

	protected void onCompleted() {
		if (m_retrieveProgressSuccessful) {
			// Update the account data

			AccountData accountData = getAccountData();
			
			// All three values come from one response and are set together. Null values from the
			// server are passed on as well.
			accountData.setLifetimeTotals( m_lifetimeTotals );
			accountData.setWeeklyFitnessGoal( m_weeklyFitnessGoal );
			accountData.setWeeklyFitnessProgress( m_weeklyFitnessProgress );
		}
	}	
	
	/**
	 * Sends a request to get the lifetime totals, weekly fitness goal and progress for the
	 * current exerciser for the specified week.
	 */
	private void retrieveFitnessProgress() {
		// The retry uses the same locale and week date as the first call.
		RetrieveFitnessProgressRequest getFitnessProgressRequest = getRequestFactory().getNewRetrieveFitnessProgressRequest( m_locale, m_date, m_passwordAccessToken );
		
		if (getFitnessProgressRequest.execute()) {
			// A successful retry overwrites any values left by the first call.
			m_retrieveProgressSuccessful = true;
			
			setErrorCode( ErrorCode.SUCCESS );

			m_lifetimeTotals = getFitnessProgressRequest.getLifetimeTotals();
			m_weeklyFitnessGoal = getFitnessProgressRequest.getWeeklyFitnessGoal();
			m_weeklyFitnessProgress = getFitnessProgressRequest.getWeeklyFitnessProgress();
		} else {
			setErrorCode( getFitnessProgressRequest.getLastErrorCode() );
		}
	}	
}
