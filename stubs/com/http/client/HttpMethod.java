package com.http.client;

/**
 * Stand-in for basic-http-client's HttpMethod, under the tree's package: request methods, each with
 * whether the connection reads a response body (doInput) and writes a request body (doOutput).
 */
public enum HttpMethod {
	GET(true, false),
	POST(true, true),
	DELETE(true, false);

	private final boolean doInput;
	private final boolean doOutput;

	private HttpMethod(boolean doInput, boolean doOutput) {
		this.doInput = doInput;
		this.doOutput = doOutput;
	}

	public boolean getDoInput() {
		return doInput;
	}

	public boolean getDoOutput() {
		return doOutput;
	}

	public String getMethodName() {
		return name();
	}
}
