package com.pelvidor.api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs AsyncTask by executing them in parallel when possible. 
*/
public class ParallelExecutor
{
	/**
	 * Also the size of the fixed pool created in the constructor.
	 */
	private static final int MAX_CONCURRENT_TASKS = 5;

    private Executor m_executor = null;
    /**
     * The counter and queue are unsynchronized. They are touched from executeInParallel and
     * onPostExecute, both expected on the main thread.
     */
    private int m_numExecutingTasks = 0;
    private Queue<Task> m_taskQueue = null;

    public ParallelExecutor()
    {
		m_taskQueue = new LinkedList<Task>();	
    	
		// Before Honeycomb no pool is created, and execute() falls back to plain
		// AsyncTask.execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			m_executor = Executors.newFixedThreadPool(MAX_CONCURRENT_TASKS);
		}    	
    }

	/**
	 * Start an AsyncTask off immediately. 
	 */
	@SuppressLint("NewApi")
	private boolean execute(Task task)
	{
		boolean wasExecuted = false;
		if (m_numExecutingTasks < MAX_CONCURRENT_TASKS)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				task.executeOnExecutor(m_executor);		// executes the task in parallel
			}
			else
			{
				try
				{
					task.execute();		// Just run the task normally (not parallel)
				}
				catch (RejectedExecutionException ex)
				{
					Log.e("ParallelExecutor", "RejectedExecutionException");
				}
			}
			
			// A slot is counted only if the task actually started. A task that did not start
			// leaves the count unchanged, and executeInParallel queues it.
			if (task.getStatus() == AsyncTask.Status.RUNNING)
			{
				wasExecuted = true;
				m_numExecutingTasks++;
			}
			
		}

		return wasExecuted;
	}
	
	private void enqueue(Task task)
	{
		m_taskQueue.add(task);
	}

	/** Called when a task completes executing to check if more tasks can be executed. */
	private void processCompletedTask()
	{
		m_numExecutingTasks--;
		
		if (!m_taskQueue.isEmpty())
		{
			// Peek, then poll only on success, so a task that could not start stays at the head of
			// the queue.
			Task task = m_taskQueue.peek();		// execute the next queued task
			boolean taskExecuted = execute(task);
			if (taskExecuted)
				m_taskQueue.poll();		// dequeue the task.
		}
	}
	
	/**
	 * Extend this class for an AsyncTask that doesn't return a result or progress. 
	 *
	 */
	public static class Task extends AsyncTask<Void, Void, Void>
	{
		private ParallelExecutor m_parallelExecutor = null;
		
		/* Execute an task in parallel with other tasks executed similarly. Queues the task 
		 * if too many other tasks are executing in parallel. */
		public void executeInParallel(ParallelExecutor parallelExecutor)
		{
			m_parallelExecutor = parallelExecutor;
			boolean executed = m_parallelExecutor.execute(this);
			if (!executed)
				m_parallelExecutor.enqueue(this);
		}
		
		/** Override this method and fill in the code you wish to execute. */
		@Override
		protected Void doInBackground(Void... params)
		{
			// implemented by subclass
			return null;
		}

		/** After doInBackground(), this method is called and tasks queued are 
		 * run if possible. You must not override this method, rather you must override onCompleted(). */
		@Override
		protected final void onPostExecute(Void result)
		{
			onCompleted();
			
			// A task started without executeInParallel has no executor and releases no slot.
			if (m_parallelExecutor != null)
				m_parallelExecutor.processCompletedTask();
		}
		
		/** After the doInBackground() method is finished, this method is called to to 
		 * handle completing the task within the GUI context of Android.  */
		protected void onCompleted()
		{
			// can be overridden by subclass.
		}
	}
}
