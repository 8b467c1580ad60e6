/*
 * HTTP client built on the superbus BusHttpClient. It sets connect and read timeouts, enables
 * cookie handling, asks for gzip responses and decodes gzip bodies when reading them.
 */
package com.dralerex.android.network;

import co.touchlab.android.superbus.a.BusHttpClient;

import com.http.client.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class CustomHttpClient extends BusHttpClient {
    /**
     * Passed as the connect timeout; the read timeout is set to twice this value.
     */
    public static final int TIMEOUT = 15000;

    public CustomHttpClient(String url) {
        super(url);

        this.setConnectionTimeout(TIMEOUT);
        this.setReadTimeout(2 * TIMEOUT);
        this.ensureCookieManager();

        addHeader("Accept-Encoding", "gzip");
    }

    /*
                    _ _
     _ __ ___  __ _  __| |
    | '__/ _ \/ _` |/ _` |
    | | |  __/ (_| | (_| |
    |_|  \___|\__,_|\__,_|

    */

    // Reads the response body, unwrapping it when the server sent it gzip-encoded.
    @Override
    protected Response readInputStream(HttpURLConnection urlConnection) throws IOException {
        byte[] input;
        InputStream is = null;
        try {
            is = requestHandler.getInputStream(urlConnection);

            // Only an exact "gzip" Content-Encoding triggers decoding. A missing header or any
            // other value passes the bytes through unchanged.
            if (is != null && "gzip".equals(urlConnection.getContentEncoding())) {
                is = new GZIPInputStream(is);
            }

            if (is == null) {
                // A null stream gives a Response with a null body instead of an exception.
                input = null;
            } else {
                input = requestHandler.readBytes(is);
            }
            return new Response(urlConnection, input);
        } finally {
            if (is != null) {
                try {
                    // Closing the gzip wrapper also closes the wrapped stream. Errors on close are
                    // ignored, so they cannot replace the returned Response or an exception
                    // already thrown.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
