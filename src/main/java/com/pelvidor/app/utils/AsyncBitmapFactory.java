package com.pelvidor.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvidor.api.ParallelExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AsyncBitmapFactory
{
    private static AsyncBitmapFactory Instance = null;
    
    // The executor, no more than one executor for this application.
    private final ParallelExecutor m_executor = new ParallelExecutor();
    
    // Maps each listener to its active tasks.
    private final HashMap<BitmapFactoryListener,Set<LoaderTask>> m_tasks;
    
    private AsyncBitmapFactory()
    {
        m_tasks = new HashMap<BitmapFactoryListener,Set<LoaderTask>>();
    }
    
    /**
     * Gets the factory instance.
     * 
     * @return the factory instance.
     */
    public static AsyncBitmapFactory getInstance()
    {
        // Created lazily on the first call. All loads share one executor and one task map.
        if (Instance == null)
            Instance = new AsyncBitmapFactory();
        return Instance;
    }

    /**
     * Loads a bitmap
     * 
     * @param url URL used to get the bitmap
     * @param listener Listener to receive notification when the bitmap has been loaded.
     */
    public void loadBitmap (URL url,BitmapFactoryListener listener)
    {
        // Each call makes a new task, so two loads of the same URL run and report separately.
        LoaderTask loaderTask = new LoaderTask(url, listener);

        Set<LoaderTask> tasks = m_tasks.get(listener);
        if (tasks == null)
        {
            tasks = new HashSet<LoaderTask>();
            m_tasks.put(listener, tasks);
        }
        tasks.add(loaderTask);

		loaderTask.executeInParallel(m_executor);
    }

	/**
     * Invalidate a listener.  The bitmap may have already been downloaded.
     * But it will not be forwarded to any listener.
     * 
     * @param listener Listener to invalidate
     */
    public void invalidateListener (BitmapFactoryListener listener)
    {
    	Set<LoaderTask> tasks = m_tasks.get(listener);
    	if (tasks != null)
    	{
        	for (LoaderTask task : tasks)
        		task.cancel();
    		m_tasks.remove(listener);
    	}
    }

    /**
     * The listener's entry is removed when its last task finishes, so the map does not keep
     * finished listeners.
     */
    private void removeTask (BitmapFactoryListener listener,LoaderTask task)
    {
    	Set<LoaderTask> tasks = m_tasks.get(listener);
        if (tasks != null)
        {
            tasks.remove(task);
            if (tasks.isEmpty())
            	m_tasks.remove(listener);
        }
    }
    
    /**
     * Listens for a bitmap to be loaded.
     */
    public interface BitmapFactoryListener
    {
        /**
         * This callback will be called when a bitmap has been loaded for the
         * URL originally passed in <code>AsyncBitmapFactory.loadBitmap()</code>.
         * 
         * @param url URL the bitmap was loaded from.
         * @param bitmap that has been loaded using the URL passed in
         *               <code>AsyncBitmapFactory.loadBitmap()</code>.
         */
        void onBitmapLoaded (URL url,Bitmap bitmap);
    }
    /**
     * Loader task.
     */
    private class LoaderTask extends ParallelExecutor.Task
    {
    	/**
    	 * URL for bitmap.
    	 */
    	private URL m_url;
    	
    	/**
    	 * Listener for the bitmap notification.
    	 */
    	private BitmapFactoryListener m_listener;

    	/**
    	 * Loaded bitmap.
    	 */
    	private Bitmap m_bitmap = null;

        /**
         * Set to true when the task has been canceled.
         */
        private volatile boolean m_canceled;
    	
    	/**
    	 * Creates a <code>LoaderTask</code> object.
    	 * 
    	 * @param url URL of the bitmap
    	 * @param listener Listener to use for notification when a bitmap has been loaded.
    	 */
    	public LoaderTask (URL url,BitmapFactoryListener listener)
    	{
    		m_url = url;
    		m_listener = listener;
            m_canceled = false;
    	}

    	/**
    	 * Cancels this object by setting the m_canceled flag.
    	 */
    	public void cancel ()
    	{
    		m_canceled = true;
    	}

        @Override
        protected Void doInBackground (Void... params)
        {
            // The flag is checked only before the download starts. A cancel during the download is
            // caught in onCompleted.
            if (!m_canceled)
            	createBitmap();
            return null;
        }
    	
    	/**
    	 * Reads from the URL and creates a bitmap.
    	 */
    	private void createBitmap()
    	{
    		InputStream in = null;
            try
            {
            	in = m_url.openStream();
                // Any failure leaves m_bitmap null, and the listener is then never called for this
                // URL.
                m_bitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
            }
            finally
            {
            	if (in != null)
				{
            		try
					{
						in.close();
					}
            		catch (IOException e)
					{
					}
				}
            }
    	}
    	
        @Override
        protected void onCompleted()
        {
            // A null bitmap or a cancelled task gets no callback, but the task is always removed
            // from the map.
            if (!m_canceled)
            	if (m_bitmap != null)
            		m_listener.onBitmapLoaded(m_url,m_bitmap);
            removeTask(m_listener, this);
        }
    }


}
