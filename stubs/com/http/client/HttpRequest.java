package com.http.client;

/**
 * Stand-in for basic-http-client's HttpRequest, under the tree's package: one request to send:
 * path (with the query string for GET and DELETE), method, and for POST the content type and body.
 * Parameters of a POST become a form-urlencoded body.
 */
public class HttpRequest {
	public static final String URLENCODED = "application/x-www-form-urlencoded;charset=UTF-8";

	protected String path;
	protected HttpMethod httpMethod;
	protected String contentType;
	protected byte[] content;

	public HttpRequest(HttpMethod httpMethod, String path, QueryParams params) {
		this.httpMethod = httpMethod;
		this.path = path;
		if (params != null) {
			if (httpMethod.getDoOutput()) {
				contentType = URLENCODED;
				content = params.toBytes();
			} else {
				this.path = path + "?" + params.toQueryString();
			}
		}
	}

	public HttpRequest(HttpMethod httpMethod, String path, String contentType, byte[] content) {
		this.httpMethod = httpMethod;
		this.path = path;
		this.contentType = contentType;
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}
}
