/*
 * Performs one HTTP request with a caller-chosen User-Agent and ten-second connect and read
 * timeouts, then either reads the whole body into a byte array or hands back the open stream. Both
 * paths check the status first. Both also store the connection in a field, so disconnect closes
 * only the most recent one.
 */
package com.bellemex.internal.request;

import android.os.Build;

import com.bellemex.exception.NetworkException;
import com.bellemex.internal.util.SdkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher
{
    private static final int     ERROR_STATUS_CODE    = 400;
    /**
     * Overwritten by each fetchBytes or openStream call and shared by every caller using this
     * instance.
     */
    private HttpURLConnection    connection           = null;
    private static final int     SOCKET_TIMEOUT       = 10 * 1000;

    /**
     * The second argument becomes the User-Agent header. Callers here pass a user agent, a
     * request id or null.
     */
    public byte[] fetchBytes(String urlStr, String userAgent) throws NetworkException, IOException
    {
        URL url = new URL(urlStr);
        connection = createConnection(url, userAgent);
        checkResponse(connection);
        return SdkUtils.readBytes(connection.getInputStream());
    }
    
    public InputStream openStream(String urlStr, String userAgent) throws NetworkException, IOException
    {
        URL url = new URL(urlStr);
        connection = createConnection(url, userAgent);
        checkResponse(connection);
        // The caller owns the returned stream and closes it; the connection stays open until then
        // or until disconnect.
        return connection.getInputStream();
    }
    
    /**
     * Disconnect current connection.
     */
    public void disconnect()
    {
        if (connection != null)
        {
            if (connection.getURL() != null)
            {
                connection.disconnect();
            }
        }
    }
    
    private HttpURLConnection createConnection(URL url, String userAgent) throws IOException
    {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // NOTE: userAgent may be <code>null</code>, but always pass it along.
        urlConnection.setRequestProperty("User-Agent", userAgent);
        
        urlConnection.setConnectTimeout(SOCKET_TIMEOUT);
        urlConnection.setReadTimeout(SOCKET_TIMEOUT);
        // Request a non-persistent connection on API levels above 13.
        if(Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
            urlConnection.setRequestProperty("Connection", "close");
        }
        
        return urlConnection;
    }
    
    private void checkResponse(HttpURLConnection connection) throws NetworkException, IOException
    {
        // getResponseCode is where the request is actually sent, so connect and read timeouts
        // surface here as IOException.
        int responseCode = connection.getResponseCode();
        // Only 403, 501, 502 and 504 become NetworkException here. Other codes of 400 or more pass
        // through, and HttpURLConnection's getInputStream then throws an IOException for them.
        if (responseCode >= ERROR_STATUS_CODE)
        {
            if (responseCode == 502)
            {
                throw new NetworkException("HTTP Bad Gateway", responseCode);
            }
            if (responseCode == 504)
            {
                throw new NetworkException("HTTP Gateway Timeout.", responseCode);
            }
            if (responseCode == 501)
            {
                throw new NetworkException("HTTP Not Implemented.", responseCode);
            }
            if (responseCode == 403)
            {
                throw new NetworkException("HTTP Forbidden.", responseCode);
            }
        }
    }

}
