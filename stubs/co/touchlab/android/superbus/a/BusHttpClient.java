package co.touchlab.android.superbus.a;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.http.client.HttpConnector;
import com.http.client.HttpMethod;
import com.http.client.HttpRequest;
import com.http.client.QueryParams;
import com.http.client.Response;
import com.turbomanage.httpclient.AbstractHttpClient;
import com.turbomanage.httpclient.BasicRequestHandler;
import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.RequestHandler;
import com.turbomanage.httpclient.RequestLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * Stand-in for touchlab Superbus's BusHttpClient: an HTTP client on a base URL that keeps
 * a request's failure and throws it as a bus exception from checkAndThrowError. The
 * HTTP work (connection, timeouts, headers, request body, error stream) is handed on to
 * basic-http-client 0.89 (com.turbomanage.httpclient).
 * <p>
 * Failures kept: no response at all (I/O error) and a 5xx status other than 503 give a
 * TransientException; a 4xx status other than 401 gives PermanentException. 401 and 503 come back as responses,
 * for the caller to handle.
 */
public class BusHttpClient {

	private static final RequestLogger QUIET = new RequestLogger() {
		@Override
		public boolean isLoggingEnabled() {
			return false;
		}

		@Override
		public void log(String msg) {
		}

		@Override
		public void logRequest(HttpURLConnection uc, Object content) {
		}

		@Override
		public void logResponse(com.turbomanage.httpclient.HttpResponse res) {
		}
	};

	protected final HttpConnector requestHandler;
	private final Client client;
	private Exception error;
	private int errorStatus;

	public BusHttpClient(String baseUrl) {
		Connector connector = new Connector();
		requestHandler = connector;
		client = new Client(baseUrl, connector);
	}

	public void addHeader(String name, String value) {
		client.addHeader(name, value);
	}

	public void setConnectionTimeout(int millis) {
		client.setConnectionTimeout(millis);
	}

	public void setReadTimeout(int millis) {
		client.setReadTimeout(millis);
	}

	public static void ensureCookieManager() {
		AbstractHttpClient.ensureCookieManager();
	}

	public QueryParams newParams() {
		return new QueryParams();
	}

	public Response get(String path, QueryParams params) {
		return execute(new HttpRequest(HttpMethod.GET, path, params));
	}

	public Response post(String path, QueryParams params) {
		return execute(new HttpRequest(HttpMethod.POST, path, params));
	}

	public Response post(String path, String contentType, byte[] data) {
		return execute(new HttpRequest(HttpMethod.POST, path, contentType, data));
	}

	public Response delete(String path, QueryParams params) {
		return execute(new HttpRequest(HttpMethod.DELETE, path, params));
	}

	/** Sends the request; null when no response came back (the failure is kept). */
	public Response execute(HttpRequest request) {
		Response response = null;
		try {
			com.turbomanage.httpclient.HttpResponse result = client.send(request);
			if (result instanceof Carrier) {
				response = ((Carrier) result).response;
			}
		} catch (HttpRequestException e) {
			error = e;
			return null;
		}
		if (response != null) {
			int status = response.getStatus();
			if (status >= 400 && status != 401 && status != 503) {
				errorStatus = status;
			}
		}
		return response;
	}

	/** Throws the failure kept from the last request, if any, and forgets it. */
	public void checkAndThrowError() throws PermanentException, TransientException {
		Exception e = error;
		int status = errorStatus;
		error = null;
		errorStatus = 0;
		if (e != null) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			throw new TransientException("Request failed: " + cause);
		}
		if (status >= 500) {
			throw new TransientException("Server error " + status);
		}
		if (status >= 400) {
			throw new PermanentException("Request refused with status " + status);
		}
	}

	/** Reads the body of a successful response. */
	protected Response readInputStream(HttpURLConnection urlConnection) throws IOException {
		InputStream is = null;
		try {
			is = requestHandler.getInputStream(urlConnection);
			return new Response(urlConnection, is == null ? null : requestHandler.readBytes(is));
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/** Reads the body of an error response (status 4xx/5xx). */
	protected Response readErrorStream(HttpURLConnection urlConnection) throws IOException {
		InputStream is = null;
		try {
			is = urlConnection.getErrorStream();
			return new Response(urlConnection, is == null ? null : requestHandler.readBytes(is));
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/** The library's response, carrying the Response read by this client. */
	private static final class Carrier extends com.turbomanage.httpclient.HttpResponse {
		final Response response;

		Carrier(HttpURLConnection urlConnection, Response response) {
			super(urlConnection, null);
			this.response = response;
		}
	}

	private final class Client extends AbstractHttpClient {
		Client(String baseUrl, RequestHandler handler) {
			super(baseUrl, handler);
			setRequestLogger(QUIET);
		}

		com.turbomanage.httpclient.HttpResponse send(HttpRequest request) throws HttpRequestException {
			return doHttpMethod(request.getPath(),
					com.turbomanage.httpclient.HttpMethod.valueOf(request.getHttpMethod().name()),
					request.getContentType(), request.getContent());
		}

		@Override
		protected com.turbomanage.httpclient.HttpResponse readInputStream(HttpURLConnection uc) throws Exception {
			return new Carrier(uc, BusHttpClient.this.readInputStream(uc));
		}

		@Override
		protected com.turbomanage.httpclient.HttpResponse readErrorStream(HttpURLConnection uc) throws Exception {
			try {
				uc.getResponseCode();
			} catch (IOException e) {
				// No status at all (refused, timed out): the library reports the first failure.
				return null;
			}
			return new Carrier(uc, BusHttpClient.this.readErrorStream(uc));
		}
	}

	/** The tree's HttpConnector steps, done by the library's BasicRequestHandler. */
	private final class Connector extends BasicRequestHandler implements HttpConnector {
		Connector() {
			super(QUIET);
		}

		@Override
		public void setMethod(HttpURLConnection c, HttpMethod m, String contentType) throws ProtocolException {
			c.setRequestMethod(m.getMethodName());
			c.setDoOutput(m.getDoOutput());
			c.setDoInput(m.getDoInput());
			if (contentType != null) {
				c.setRequestProperty("Content-Type", contentType);
			}
			c.setRequestProperty("Accept-Charset", UTF8);
		}

		@Override
		public void prepareConnection(HttpURLConnection c, com.turbomanage.httpclient.HttpMethod m, String contentType)
				throws IOException {
			setMethod(c, HttpMethod.valueOf(m.name()), contentType);
		}

		@Override
		public OutputStream getOutputStream(HttpURLConnection c) throws IOException {
			return openOutput(c);
		}

		@Override
		public void writeBytes(OutputStream s, byte[] o) throws IOException {
			writeStream(s, o);
		}

		@Override
		public InputStream getInputStream(HttpURLConnection c) throws IOException {
			return openInput(c);
		}

		@Override
		public byte[] readBytes(InputStream s) throws IOException {
			return readStream(s);
		}

		@Override
		public boolean accepts(HttpRequest r) {
			return true;
		}

		@Override
		public boolean onError(HttpRequestException e) {
			error = e;
			return false;
		}
	}
}
