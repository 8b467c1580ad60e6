package com.http.client;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * Stand-in for the response the tree's HTTP client hands back to the commands (basic-http-client's
 * HttpResponse with its body as text), under the tree's package: getBody() gives the body as UTF-8
 * text (null when there was none).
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
