package com.http.client;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for basic-http-client's HttpResponse, under the tree's package: status and raw body of
 * one finished HTTP exchange.
 */
public class HttpResponse {
	private int status;
	private byte[] body;

	public HttpResponse(HttpURLConnection urlConnection, byte[] body) {
		try {
			this.status = urlConnection.getResponseCode();
		} catch (IOException e) {
			// No status could be read: status stays 0.
		}
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public byte[] getBodyBytes() {
		return body;
	}
}
