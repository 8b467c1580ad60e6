/*
 * Receives a request's open connection, its response or a failure message; isDone reports
 * completion.
 */
package com.http.client;

import java.net.HttpURLConnection;

public interface ResponseListener {
	public void onResult(HttpResponse response);
	public boolean isDone();
	public void onFailure(String m);
    public void onConnected(HttpURLConnection c);
}
