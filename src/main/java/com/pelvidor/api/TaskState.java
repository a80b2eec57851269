package com.pelvidor.api;

/**
 * The {@code TaskState} enum describes the possible states of a task along its lifecycle.
 * 
 */
public enum TaskState {

	/**
	 * The task is registered, but not yet started.
	 */
	PENDING,

	/**
	 * The task is currently performing work in a background thread.
	 */
	IN_PROGRESS,

	/**
	 * The task has completed.
	 */
	COMPLETED,

	/**
	 * The task is not in the database. (i.e. no such task exists)
	 */
	NON_EXISTENT,

}
