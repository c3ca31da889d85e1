package com.veldezo.seetao.model;

import java.util.Map;

/**
 * Result of one SDK request: the HTTP status (-10086 when no response came), the API method, and
 * the body under "responseString".
 */
public class Response {
	private int statusCode;
	private String method;
	private Map<String, String> data;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}
