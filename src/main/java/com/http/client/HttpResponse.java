package com.http.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Status, URL, headers and raw body of one finished HTTP exchange.
 */
public class HttpResponse {
	private int status;
	private String url;
	private Map<String, List<String>> headers;
	private byte[] body;

	public HttpResponse(HttpURLConnection urlConnection, byte[] body) {
		try {
			this.status = urlConnection.getResponseCode();
			this.url = urlConnection.getURL().toString();
		} catch (IOException e) {
			// No status could be read: status stays 0.
		}
		this.headers = urlConnection.getHeaderFields();
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public byte[] getBodyBytes() {
		return body;
	}
}
