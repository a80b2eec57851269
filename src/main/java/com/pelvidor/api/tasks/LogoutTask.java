package com.pelvidor.api.tasks;

import com.pelvidor.api.AccountData;
import com.pelvidor.api.ErrorCode;

/**
 * An asynchronous operation that logs off the current account.
 */
public class LogoutTask extends AccountTask {

	@Override
	protected Void doInBackground( Void... params ) {
		setErrorCode( ErrorCode.SUCCESS );
		
		return null;
	}
	
	/**
	 * Account data is always reset. The shared access tokens are not touched here.
	 */
	protected void onCompleted() {
		AccountData accountData = getAccountData();
		
		accountData.reset();
	}	
}
