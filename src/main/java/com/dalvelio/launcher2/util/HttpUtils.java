package com.dalvelio.launcher2.util;

import android.os.AsyncTask;

import com.dalvelio.android.common.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utils for making HTTP requests.
 */
public class HttpUtils
{

    /**
     * Log Tag.
     */
    private static final String logTag = HttpUtils.class.getName();

    /**
     * Performs a HTTP GET request on the {@code url}, returning the status code, if any, or {@code -1} if an
     * error occurred performing the request.
     *
     * @param url           url to request
     * @param connectionTimeout timeout, in milliseconds, to connect with the url
     *
     * @return the http status code, if any, or {@code -1} if an error occurred performing the request
     */
    public static int doGet(URL url, int connectionTimeout)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.connect();
            int statusCode = connection.getResponseCode();
            Logger.debug(logTag, "Request to url returned " + statusCode);
            return statusCode;
        }
        catch (IOException e)
        {
            Logger.error(logTag, "Request to url failed.", e);
            return -1;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * Performs a HTTP GET request against an url until a response with a {@code HTTP OK} status code is received,
     * or until the {@code maxRetries} have been exercised.
     *
     * @param url               url to request
     * @param connectionTimeout timeout, in milliseconds, to connect with the url
     * @param maxRetries        maximum amount of retries to exercise in the event of a failure to post the url
     * @return {@code true} if a {@code HTTP OK} status code was received, otherwise {@code false}
     *
     */
    public static boolean doGetWithRetry(URL url, int connectionTimeout, int maxRetries)
    {
        int attempts = -1;
        int statusCode;
        do
        {
            statusCode = doGet(url, connectionTimeout);
            attempts++;
        }
        while (statusCode != HttpURLConnection.HTTP_OK && attempts < maxRetries);

        return statusCode == HttpURLConnection.HTTP_OK;
    }


    /**
     * Asynchronous variant of {@link #doGetWithRetry(java.net.URL, int, int)}.
     *
     * @param url               url to request
     * @param connectionTimeout timeout, in milliseconds, to connect with the url
     * @param maxRetries        maximum amount of retries to exercise in the event of a failure to post the url
     */
    public static void doGetWithRetryAsync(final URL url, final int connectionTimeout, final int maxRetries)
    {
        new AsyncTask<String, Void, Boolean>()
        {

            @Override
            protected Boolean doInBackground(String... params)
            {
                final boolean success = doGetWithRetry(url, connectionTimeout, maxRetries);
                if (!success)
                {
                    Logger.error(logTag, "Failed to invoke url after " + maxRetries + " attempts.");
                }
                return success;
            }

        }.execute();
    }

    /**
     * Private constructor.
     */
    private HttpUtils()
    {
        /* Do nothing. */
    }

}
