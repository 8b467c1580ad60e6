/*
 * Splits an HTTP exchange over HttpURLConnection into separate steps: opening a connection,
 * setting the method with a body string, getting streams, and writing and reading bytes. accepts
 * reports whether an implementation handles a given request.
 */
package com.http.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public interface HttpConnector {
	public HttpURLConnection openConnection(String uri) throws IOException;
	public void setMethod(HttpURLConnection c, HttpMethod m, String b) throws ProtocolException;
	public OutputStream getOutputStream(HttpURLConnection c) throws IOException;
	public void writeBytes(OutputStream s, byte[] o) throws IOException;
	public InputStream getInputStream(HttpURLConnection c) throws IOException;
	public byte[] readBytes(InputStream s) throws IOException;
	public boolean accepts(HttpRequest r);

}
