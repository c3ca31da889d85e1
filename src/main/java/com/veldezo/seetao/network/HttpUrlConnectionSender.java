/*
 * Sends requests over HttpsURLConnection and wraps the result in an Apache BasicHttpResponse, so
 * callers handle it like the HttpClient path. execute gets a configured connection from
 * openConnection (URL, TLS context, timeouts) and adds the login token cookie. It writes the form
 * body for any method other than GET, then copies the status, body stream and headers into the
 * response. Any failure along the way ends in a null result.
 */
package com.veldezo.seetao.network;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.json.JSONObject;

import com.veldezo.seetao.util.ResourceUtil;

/**
 * HttpUrlConnection implementation, used when android >= 2.3
 */
public final class HttpUrlConnectionSender extends RequestSender {

	/**
	 * Exceptions from the request phase are logged and rethrown as RuntimeException, so the outer
	 * catch also turns them into a null result. A null connection from openConnection fails at
	 * setRequestMethod and ends the same way.
	 */
	@Override
	public final HttpResponse execute(ResourceUtil spec) {
		BasicHttpResponse basicHttpResponse = null;
		
		try {
			HttpsURLConnection conn = openConnection(spec);
			
			try {
				// request properties can no longer be set once the body is written
				setCookie(conn, spec); 
				
				if ("GET".equals(spec.getHttpMethod())) {
					conn.setRequestMethod("GET");
				} else {
					conn.setRequestMethod("POST");
					writeBody(conn, spec);
				}
				
			} catch (Exception e) {
				Log.e("SeetaoSDK", e.getMessage());
				throw new RuntimeException(e);
			}
			
			int responseCode = conn.getResponseCode();

			// HttpURLConnection reports -1 when the reply is not valid HTTP.
			if (responseCode == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}

			// The protocol version is always recorded as HTTP/1.1, whatever the server used.
			ProtocolVersion version = new ProtocolVersion("HTTP", 1, 1);
			BasicStatusLine responseStatus = new BasicStatusLine(version, responseCode, conn.getResponseMessage());
			basicHttpResponse = new BasicHttpResponse(responseStatus);
			basicHttpResponse.setEntity(toHttpEntity(conn));

			// Only the first value of each header is kept. The entry with a null key holds the
			// status line and is skipped.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (header.getKey() != null) {
					Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
					basicHttpResponse.addHeader(h);
				}
			}
			
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
			basicHttpResponse = null;
		}
		
		return basicHttpResponse;
	}
	
	/**
	 * The body is the spec's extras as a query string, sent as form-urlencoded. Closing the output
	 * stream ends the body; the response is read afterwards through getResponseCode.
	 */
	private void writeBody(HttpURLConnection conn, ResourceUtil spec) {
		try {
			byte[] body = encodeRequestParams(spec).getBytes();
			
			if (body != null) {
				conn.setDoOutput(true);
				conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
				outputStream.write(body);
				outputStream.close();
			}
			
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Skipped for Client.login. Otherwise reads the stored ClientLogin JSON and sends its token as
	 * the cookie "token=<value>". If the preference is empty, no cookie is set. A missing token
	 * key or bad JSON is only logged.
	 */
	private static void setCookie(HttpURLConnection conn, ResourceUtil spec) {
		try {
			if (spec.getMethod().equals("Client.login")) return;
			
			String data = ResourceUtil.getPref("ClientLogin", "");
			if (!TextUtils.isEmpty(data)) {
				JSONObject jsonObject2 = new JSONObject(data);
				String token = jsonObject2.getString("token");
				conn.setRequestProperty("cookie", "token=" + token);
			}
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
	}
	
	/**
	 * getInputStream throws for error statuses, so the error stream is used instead and the body
	 * of a failed response stays readable; that stream may be null when there is no body. The
	 * stream is handed over open and the connection is not disconnected, so whoever reads the
	 * entity must close it.
	 */
	private static HttpEntity toHttpEntity(HttpURLConnection conn) {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = conn.getInputStream();
		} catch (IOException e) {
			inputStream = conn.getErrorStream();
		}
		entity.setContent(inputStream);
		entity.setContentLength(conn.getContentLength());
		entity.setContentEncoding(conn.getContentEncoding());
		entity.setContentType(conn.getContentType());
		return entity;
	}
	
	@SuppressLint("TrulyRandom")
	private HttpsURLConnection openConnection(ResourceUtil spec) {
		HttpsURLConnection conn = null;
		
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(spec.getUrl());
			String query = toQueryString(buildParams(spec.getMethod(), spec.getTimestamp()));
			sb.append(query);
			
			// for GET request ,need to concat url with request params
			if ("GET".equals(spec.getHttpMethod())) {
				sb.append("&");
				sb.append(toQueryString(spec.getExtras()));
			}
			
			URL url = new URL(sb.toString());
			
			conn = (HttpsURLConnection) url.openConnection();
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new SecureRandom());
			conn.setSSLSocketFactory(sslContext.getSocketFactory());
			conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.addRequestProperty("Host", "api.vendor.example");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			
		} catch (Exception e) {
			Log.e("SeetaoSDK", e.getMessage());
		}
		return conn;
	}

}
