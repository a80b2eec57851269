/*
 * Base class for each API call. execute opens an HttpURLConnection and asks the subclass for the
 * URL, the method, the headers and the body, in that order. It sends the request, then passes the
 * status code and reply text to handleServerResponse. Subclasses report failures through
 * setErrorCode, and execute replaces that code with SUCCESS only when the handler returns true.
 * Exceptions are caught inside execute, which turns them into UNKNOWN_HOST or UNSPECIFIED and
 * returns false.
 */
package com.pelvidor.api.requests;

import android.util.Log;

import com.pelvidor.api.ErrorCode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public abstract class PrevaRequest {
    /**
     * In milliseconds, and applied separately to connecting and to reading, so each may take up to
     * 30 seconds.
     */
    private final static int TIMEOUT = 30000;
    /**
     * Starts as UNSPECIFIED, so a failed call that sets no code still reports one. It keeps its
     * value across execute calls until something overwrites it.
     */
    private ErrorCode m_errorCode = ErrorCode.UNSPECIFIED;

    protected abstract Map<String, String> getAdditionalHeaders();
    protected abstract String getRequestBody();
    protected abstract String getServerUrl();
    protected abstract boolean handleServerResponse(int responseCode, String responseBody);

    protected enum RequestMethod {
        GET, PUT, POST
    };

    public ErrorCode getLastErrorCode () {
        return this.m_errorCode;
    }

    public boolean execute() {
        HttpURLConnection urlConnection = null;
        Boolean result = false;

        try {
            URL serverUrl = new URL(getServerUrl());
            urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setRequestMethod(getRequestMethod().name());
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.setReadTimeout(TIMEOUT);

            Map<String, String> additionalHeaders = getAdditionalHeaders();
            if (!additionalHeaders.isEmpty()) {
                addAdditionalHeaders(additionalHeaders, urlConnection);
            }

            String body = getRequestBody();
            // An empty body skips setDoOutput, so nothing is written. Subclasses with nothing to
            // send must return an empty string rather than null, because length() is called on it.
            if (body.length() > 0) {
                urlConnection.setDoOutput(true);
                writeRequestBody(body, urlConnection.getOutputStream());
            }

            // getResponseCode sends the request, so it must come before the body is read. The body
            // is read for every status, so error bodies also reach handleServerResponse.
            int responseCode = urlConnection.getResponseCode();
            String responseString = readResponseBodyAsString(urlConnection);

            result = handleServerResponse(responseCode, responseString);
            if (result) {
                this.m_errorCode = ErrorCode.SUCCESS;
            }
        } catch (UnknownHostException e) {
            this.m_errorCode = ErrorCode.UNKNOWN_HOST;
        } catch (Exception e) {
            this.m_errorCode = ErrorCode.UNSPECIFIED;
            Log.e("PrevaRequest", e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    protected RequestMethod getRequestMethod() {
        return RequestMethod.GET; //Default request method is GET
    }

    protected void setErrorCode(ErrorCode errorCode) {
        this.m_errorCode = errorCode;
    }

    private void addAdditionalHeaders(Map<String, String> additionalHeaders,
            HttpURLConnection urlConnection) {
        for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private void writeRequestBody(String body, OutputStream urlOutputStream) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(urlOutputStream);
        out.write(body.getBytes());
        // Flushing pushes the buffered bytes to the connection before the response is requested.
        out.flush();
    }

    /**
     * Skips reading only when the length is exactly 0; an unknown length is reported as -1 and is
     * still read. getInputStream throws for error statuses such as 400, and in that case the error
     * stream is read instead.
     */
    private String readResponseBodyAsString(HttpURLConnection urlConnection) {
        String result = "";
        BufferedInputStream in;
        boolean readFromErrorStream = false;

        int contentLength = urlConnection.getContentLength();
        if (0 != contentLength) {
            in = null;
            try {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } catch (IOException e) {
                readFromErrorStream = true;
            }

            if (readFromErrorStream) {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }

            if (null != in) {
                try {
                    result = convertInputStreamToString(in);
                } catch (IOException e) {
                    /* Ignore read errors, an empty body is returned */
                }
            }
        }
        return result;
    }

    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;

        // readLine drops line terminators, so a body of two lines, a and b, comes back as ab.
        while((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }
}
