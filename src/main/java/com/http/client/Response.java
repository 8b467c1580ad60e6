package com.http.client;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * The response the HTTP client hands back to the commands; getBody() gives the body as UTF-8 text
 * (null when there was none).
 */
public class Response extends HttpResponse {

	public Response(HttpURLConnection urlConnection, byte[] body) {
		super(urlConnection, body);
	}

	public String getBody() {
		byte[] body = getBodyBytes();
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
