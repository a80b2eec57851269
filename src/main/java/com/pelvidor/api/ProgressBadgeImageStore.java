package com.pelvidor.api;

import com.pelvidor.api.utils.NetworkUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * The {@code ProgressBadgeImageStore} class represents a persistent cache of
 * progress badge images. The purpose of this cache is to allow for fast,
 * disconnected access to images that were previously downloaded. Images are
 * downloaded in a background task and successful downloads are persisted.
 * 
 */
class ProgressBadgeImageStore extends PersistentStore {

	private static final String BASE_DIRECTORY_NAME = "progressBadgeImages";

	private static final String ImageMapFileName = "images.map";

	/**
	 * Maps a remote image URL to the absolute path of its downloaded file. Only finished downloads
	 * are ever added.
	 */
	private HashMap<String, String> m_images;

	private ParallelExecutor m_executor;

	/**
	 * Creates a new {@code ProgressBadgeImageStore} object using the provided
	 * {@code PersistentFileSystem}. See the base class {@code PersistentStore}
	 * for details.
	 * 
	 * @param fileSystem
	 *            The {@code PersistentFileSystem} object used to persist data
	 *            onto disk. See {@code PersistentStore} for details.
	 */
	public ProgressBadgeImageStore(PersistentFileSystem fileSystem) {
		super(fileSystem, BASE_DIRECTORY_NAME);
		initializeExecutor();
		// Without a readable saved map the cache starts empty, and each image is downloaded again
		// on first request.
		if (!importMap()) {
			m_images = new HashMap<String, String>();
		}
	}

	/**
	 * This method indicates whether the cache contains a mapping for the image
	 * URL provided. Note that if the image was not yet downloaded, it is not
	 * considered to be contained within the cache.
	 * 
	 * @param url
	 *            The string representing the HTTP url to a file hosted on the
	 *            Internet.
	 * @return Returns a boolean value that indicates whether the cache contains
	 *         the URL.
	 */
	public boolean containsImage(String url) {
		// A download still running does not count; the URL only appears here after onCompleted
		// records it.
		return m_images.containsKey(url);
	}

	/**
	 * This method provides the path on the local disk that corresponds to the
	 * provided URL string. If the URL is not currently in the cache, then a
	 * null value will be returned instead and the file at the URL will be
	 * downloaded asynchronously.
	 * 
	 * @param url
	 *            The string representing the HTTP url to a file hosted on the
	 *            Internet.
	 * @return The path on the disk to the file that corresponds to the provided
	 *         URL, or null if it can not be found.
	 */
	public String getLocalImageFilePath(String url) {
		String filePath = m_images.get(url);
		// On a miss, a download starts and null is still returned, so callers must ask again
		// later. Each call made before the first download finishes starts its own task with its
		// own file.
		if (filePath == null) {
			downloadImage(url);
		}
		return filePath;
	}

	/**
	 * This private method loads the map of images from a file on disk and sets
	 * within this object. It returns a boolean indicating whether a map was
	 * found on disk and successfully set.
	 * 
	 * @return A boolean value that indicates whether an image map was
	 *         successfully loaded onto and set within this object.
	 */
	private boolean importMap() {
		boolean imported = false;
		Object object = importObject(ImageMapFileName);
		if (object != null) {
			m_images = (HashMap<String, String>) object;
			imported = true;
		}
		return imported;
	}

	/**
	 * This private method saves the current badge image map and saves it to a
	 * file on disk. If it already exists, it is overwritten.
	 */
	private void exportMap() {
		exportObject(ImageMapFileName, m_images);
	}

	/**
	 * This private method provides a new {@link File} in the root directory
	 * that has a unique name. If it isn't possible to find such a file, then a
	 * null value is returned instead.
	 * 
	 * @return The new file that was found or null if no such file was found.
	 */
	private File getNewImageFile() {
		// Determine the file name
		final int MAX_ATTEMPTS = 10;
		File file = null;
		// Up to 10 random names are tried, skipping any name already on disk. The file is not
		// created here, only checked for existence.
		for (int numAttempts = 0; numAttempts < MAX_ATTEMPTS; numAttempts++) {
			UUID uuid = UUID.randomUUID();
			String fileName = uuid.toString() + ".png";
			File tempFile = new File(getRootDir(), fileName);
			if (!tempFile.exists()) {
				file = tempFile;
				break;
			}
		}
		return file;
	}

	/**
	 * This private method starts a background task which, given a URL, will
	 * download the resource found at that URL and store it in the
	 * {@code ProgressBadgeImageStore} so that it can be later quickly retrieved
	 * by the {@code ProgressBadge} object.
	 * 
	 * @param url
	 *            The resource URL that resolves to an image and should be
	 *            downloaded onto the disk.
	 */
	private void downloadImage(String url) {
		File file = getNewImageFile();
		// When no free name was found, nothing is downloaded; a later lookup of the same URL tries
		// again.
		if (file != null) {
			DownloadImageTask task = new DownloadImageTask(url, file);
			task.executeInParallel(m_executor);
		}
	}

	/**
	 * This private method initializes the parallel executor that will be used
	 * to asynchronously download files from the server.
	 */
	private void initializeExecutor() {
		m_executor = new ParallelExecutor();
	}

	/**
	 * Downloads an image file in the background and stores it into local
	 * storage. On completion, the file is cached for future use.
	 * 
	 */
	private class DownloadImageTask extends ParallelExecutor.Task {

		private String m_url;
		private File m_file;
		private boolean m_fileDownloaded;

		/**
		 * Creates a new download task provided a URL and a local file handle.
		 * The local file is the location the downloaded image is written to.
		 * 
		 * @param url
		 *            The resource URL to download.
		 * @param file
		 *            The local file to store the image in.
		 */
		public DownloadImageTask(String url, File file) {
			m_url = url;
			m_file = file;
			m_fileDownloaded = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(m_url);
				// Only the result of downloadFile decides whether the path gets recorded; false
				// leaves the map unchanged.
				m_fileDownloaded = NetworkUtils.downloadFile(url, m_file);
			} catch (MalformedURLException e) {
				// An invalid URL leaves the image undownloaded
			}
			return null;
		}

		@Override
		protected void onCompleted() {
			// Record and persist the downloaded file's location
			if (m_fileDownloaded) {
				m_images.put(m_url, m_file.getAbsolutePath());
				exportMap();
			}
		}

	}
}
