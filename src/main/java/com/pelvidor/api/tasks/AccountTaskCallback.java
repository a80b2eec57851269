package com.pelvidor.api.tasks;

import com.pelvidor.api.ErrorCode;

import java.util.UUID;

/**
 * This callback notifies subscribers to previously launched instances of account-related asynchronous operations that communicate with the Preva server.
 */
public interface AccountTaskCallback {

	/**
	 * Callback that is invoked when the account-related asynchronous operation completes.
	 * 
	 * @param	taskId the identifier that uniquely identifies the {@link AccountTask} instance that invoked the callback.
	 * @param	errorCode the {@link ErrorCode} for the operation.
	 *
	 */
	void handleTaskCompleted( UUID taskId, ErrorCode errorCode );	
}
