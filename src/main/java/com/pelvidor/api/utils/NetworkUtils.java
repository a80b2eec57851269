package com.pelvidor.api.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network helpers for the api package.
 */
public final class NetworkUtils {

    /**
     * Milliseconds, used separately for connecting and for reading, as in PrevaRequest.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Downloads the URL with a plain, unauthenticated GET and writes the bytes to the file.
     *
     * @return true only for a 2xx response whose body was read completely; on failure the file
     *         is removed.
     */
    public static boolean downloadFile(URL url, File file) {
        boolean downloaded = false;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);

            int responseCode = urlConnection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                long expectedLength = urlConnection.getContentLength();
                long length = 0;
                InputStream in = urlConnection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        length += count;
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // An unknown length (-1) is accepted as complete once the stream ends.
                downloaded = (expectedLength < 0) || (length == expectedLength);
            }
        } catch (IOException e) {
            // Not downloaded
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        if (!downloaded) {
            file.delete();
        }
        return downloaded;
    }
}
